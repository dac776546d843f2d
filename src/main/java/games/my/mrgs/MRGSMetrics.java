package games.my.mrgs;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.MRGSAppsflyerMetricsDispatcher;
import games.my.mrgs.internal.MRGSMobTrackingDispatcher;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.integration.CoreDiagnostic;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.metrics.MetricEvent;
import games.my.mrgs.metrics.MetricsCenter;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.util.Locale;

/**
 * Позволяет добавлять метрики и покупки.
 */
public final class MRGSMetrics {

    private static final String LOG_TAG = "[METRICS] ";

    public static final int APP_RUN = -1;
    public static final int APP_RUN_REG_OBJECT = 1;
    public static final int APP_RUN_RESUME_OBJECT = 2;
    public static final int APP_RUN_CLEAN_START_OBJECT = 3;
    public static final int NOTIFICATION_SHOW = -6;
    public static final int NOTIFICATION_CLICK = -7;


    /**
     * Добавить метрику к статистическим данным
     *
     * @param metricId int id метрики
     */
    public static void addMetric(int metricId) {
        // The shorter overloads default to value 1, level 0 and objectId 0.
        addMetric(metricId, 1, 0, 0);
    }

    /**
     * Добавить метрику к статистическим данным
     *
     * @param metricId String id метрики
     */
    public static void addMetric(String metricId) {
        addMetric(metricId, 1, 0, 0);
    }

    /**
     * Добавить метрику к статистическим данным
     *
     * @param metricId int id метрики
     * @param value    int значение метрики
     */
    public static void addMetric(int metricId, int value) {
        addMetric(metricId, value, 0, 0);
    }

    /**
     * Добавить метрику к статистическим данным
     *
     * @param metricId String id метрики
     * @param value    int значение метрики
     */
    public static void addMetric(String metricId, int value) {
        addMetric(metricId, value, 0, 0);
    }

    /**
     * Добавить метрику к статистическим данным
     *
     * @param metricId int id метрики
     * @param value    int значение метрики
     * @param level    int уровень
     */
    public static void addMetric(int metricId, int value, int level) {
        addMetric(metricId, value, level, 0);
    }

    /**
     * Добавить метрику к статистическим данным
     *
     * @param metricId String id метрики
     * @param value    int значение метрики
     * @param level    int уровень
     */
    public static void addMetric(String metricId, int value, int level) {
        addMetric(metricId, value, level, 0);
    }

    /**
     * Добавить метрику к статистическим данным
     *
     * @param metricId int id метрики
     * @param value    int значение метрики
     * @param level    int уровень
     * @param objectId int id объекта
     */
    public static void addMetric(final int metricId, final int value, final int level, final int objectId) {
        // The int overloads run on a background thread and return before the event is recorded or
        // dispatched. The String overloads below do the same work synchronously on the caller's
        // thread.
        MRGSThreadUtil.invokeInBackground(() -> {
            MRGSLog.v(LOG_TAG + String.format(Locale.US, "addMetric(%d, %d, %d, %d)", metricId, value, level, objectId));

            // The event is stored in MetricsCenter first, then passed to both tracking dispatchers
            // with the same four values.
            MetricEvent event = MetricEvent.newEvent(metricId).setValue(value).setLevel(level).setObjectId(objectId).build();
            MetricsCenter.getInstance().addEvent(event);

            MRGSMobTrackingDispatcher.dispatchMetricEvent(metricId, value, level, objectId);
            MRGSAppsflyerMetricsDispatcher.dispatchMetricEvent(metricId, value, level, objectId);
        });
    }

    /**
     * Добавить метрику к статистическим данным
     *
     * @param metricId String id метрики
     * @param value    int значение метрики
     * @param level    int уровень
     * @param objectId int id объекта
     */
    public static void addMetric(String metricId, int value, int level, int objectId) {
        // Runs on the caller's thread, with no background hop.
        MRGSLog.v(LOG_TAG + String.format(Locale.US, "addMetric(%s, %d, %d, %d)", metricId, value, level, objectId));

        MetricEvent event = MetricEvent.newEvent(metricId).setValue(value).setLevel(level).setObjectId(objectId).build();
        MetricsCenter.getInstance().addEvent(event);

        MRGSMobTrackingDispatcher.dispatchMetricEvent(metricId, value, level, objectId);
        MRGSAppsflyerMetricsDispatcher.dispatchMetricEvent(metricId, value, level, objectId);
    }

    /**
     * Добавить информацию о покупке.
     *
     * @param event Информация о совершенной покупке
     */
    public static void addPurchase(@NonNull MRGSPurchaseEvent event) {
        MRGSLog.function();

        // Any Throwable is logged and swallowed, so callers never see a failure. If an earlier
        // step throws, the diagnostic purchase count is skipped.
        try {
            // A Google event is dispatched here and also takes the else branch below, so it is
            // queued for sending too.
            if (event instanceof MRGSPurchaseEvent.GooglePurchaseEvent) {
                MRGSPurchaseEvent.GooglePurchaseEvent ev = (MRGSPurchaseEvent.GooglePurchaseEvent) event;
                MRGSMobTrackingDispatcher.dispatchPurchase(ev.skuDetails, ev.purchaseData, ev.dataSignature);
            }
            // A custom event records only its revenue in MetricsCenter and is never queued through
            // toRequest. Every other event type is queued.
            if (event instanceof MRGSPurchaseEvent.CustomPurchaseEvent) {
                MRGSPurchaseEvent.CustomPurchaseEvent customPurchaseEvent = (MRGSPurchaseEvent.CustomPurchaseEvent) event;
                MetricsCenter.getInstance().addPurchaseEvent(customPurchaseEvent.getRevenue());
            } else {
                MRGSTransferManager.addToSendingBuffer(event.toRequest());
            }
            MRGSIntegrationCheck.getDiagnosticInfo(CoreDiagnostic.class).addPurchase();
        } catch (Throwable e) {
            MRGSLog.error("MRGSMetrics.addPurchase(), exception: " + e);
        }
    }
}
