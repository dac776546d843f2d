/*
 * Wires the analytics module into the service. init reads the AppsFlyer parameters and initialises
 * the AnalyticsImpl singleton with the service context. Only when that succeeds does it register
 * transfer-manager delegates for payment forwarding and online session tracking. Lifecycle hooks,
 * the AppsFlyer id calls and metric dispatch all reach the same singleton through
 * MRGSAnalytics.getInstance(). They cast it to AnalyticsImpl and its AppsFlyer object to
 * AppsFlyerImpl, so any other implementation behind those getters ends in ClassCastException.
 * Metric calls build an MRGSMap and pass it to processMetricAction, which turns it into an event
 * whose values are all strings.
 */
package games.my.mrgs.analytics.internal;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.analytics.MRGSAnalytics;
import games.my.mrgs.analytics.MRGSAppsFlyerParams;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.appsflyer.AppsFlyerProvider;
import games.my.mrgs.internal.config.MRGSConfig;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class MRGSAnalyticsModule extends MRGSLifecycleModule implements AppsFlyerProvider {

    @Override
    public boolean init(@NonNull MRGService service, @NonNull MRGServiceParams params, @NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams, @NonNull Map<String, JSONObject> initParams) {
        // The diagnostic record is filled as init goes, with params first and then the enabled
        // flag, so the integration check holds the parameters even when init returns false.
        AnalyticsDiagnostic diagnostic = MRGSIntegrationCheck.getDiagnosticInfo(AnalyticsDiagnostic.class);
        MRGSAppsFlyerParams afParams = AppsFlyerUtils.findParams(moduleParams, initParams);
        diagnostic.setParams(afParams);

        MRGServiceImpl serviceImpl = (MRGServiceImpl) service;
        Context context = serviceImpl.getContext();
        AnalyticsImpl analytics = (AnalyticsImpl) MRGSAnalytics.getInstance();
        // This result decides everything below. When it is false, no delegate is registered and
        // the module reports failure to its caller.
        boolean enabled = analytics.init(context, params, afParams);
        diagnostic.setEnabled(enabled);

        AppsFlyerImpl appsFlyer = (AppsFlyerImpl) analytics.getAppsFlyer();

        // Payment forwarding needs both the enabled module and the AppsFlyer flag. Three delegate
        // keys are wired: one to BillingCheckHandler and two to PaymentCheckHandler instances that
        // differ only in the string passed to them.
        if (enabled && appsFlyer.isForwardPaymentsEnabled()) {
            diagnostic.forwardPaymentsEnabled();
            serviceImpl.registerTransferManagerDelegate("BankCheckReceipt", new BillingCheckHandler());
            serviceImpl.registerTransferManagerDelegate("payments_android_add", new PaymentCheckHandler("google"));
            serviceImpl.registerTransferManagerDelegate("payments_catappult_add", new PaymentCheckHandler("catappult"));
        }

        // This only records the state in the diagnostic; each metric call checks the flag again
        // for itself.
        if (enabled && isForwardMetricsEnabled()) {
            diagnostic.forwardMetricsEnabled();
        }

        if (enabled) {
            // OnlineActionListener calls onOnline after both a finished and a failed upload, so a
            // total session is tracked for every completed "online" action whatever its outcome.
            serviceImpl.registerTransferManagerDelegate("online", new OnlineActionListener() {
                @Override
                public void onOnline() {
                    ((AnalyticsImpl) MRGSAnalytics.getInstance()).trackTotalSession();
                }
            });
        }
        return enabled;
    }

    @Override
    public String getName() {
        return MRGSModules.ANALYTICS.moduleName;
    }

    @Override
    public String getVersion() {
        return "6.24.0";
    }

    @Override
    public String getBuild() {
        return String.valueOf(11418);
    }

    @Override
    public String getVersionString() {
        // Joins version and build with a colon, in that order.
        return getVersion() + ":" + getBuild();
    }

    @Override
    public void onAppStart(@NonNull Activity activity) {
        ((AnalyticsImpl) MRGSAnalytics.getInstance()).start(activity);
    }

    @Override
    public void onStart(@NonNull Activity activity) {
        ((AnalyticsImpl) MRGSAnalytics.getInstance()).trackTotalSession();
    }

    @NonNull
    @Override
    public String getAppsFlyerId() {
        return ((AppsFlyerImpl) ((AnalyticsImpl) MRGSAnalytics.getInstance()).getAppsFlyer()).getAppsFlyerId();
    }

    @Override
    public void setCustomerUserId(@NonNull String customerId) {
        ((AppsFlyerImpl) ((AnalyticsImpl) MRGSAnalytics.getInstance()).getAppsFlyer()).setCustomerUserId(customerId);
    }

    @Override
    public void dispatchMetricEvent(int metricId, int value, int level, int objectId) {
        // The flag is checked before any map is built, so with forwarding off the metric is only
        // logged and never reaches processMetricAction. The int id is boxed to Integer in the map,
        // which is the type processMetricAction casts it back to.
        if (!isForwardMetricsEnabled()) {
            MRGSLog.d("Forward Metrics is disabled couldn't send metric with id: " + metricId);
            return;
        }

        MRGSMap metricAction = new MRGSMap();
        metricAction.put("metricId", metricId);
        metricAction.put("value", value);
        metricAction.put("level", level);
        metricAction.put("objectId", objectId);

        processMetricAction(metricAction);
    }

    @Override
    public void dispatchMetricEvent(String metricCode, int value, int level, int objectId) {
        if (!isForwardMetricsEnabled()) {
            MRGSLog.d("Forward Metrics is disabled couldn't send metric with metric code: " + metricCode);
            return;
        }

        // No "metricId" key is put here, so processMetricAction reads null for it and falls back
        // to this code as the event name.
        MRGSMap metricAction = new MRGSMap();
        metricAction.put("metricCode", metricCode);
        metricAction.put("value", value);
        metricAction.put("level", level);
        metricAction.put("objectId", objectId);

        processMetricAction(metricAction);
    }

    private boolean isForwardMetricsEnabled() {
        return ((AppsFlyerImpl) ((AnalyticsImpl) MRGSAnalytics.getInstance()).getAppsFlyer()).isForwardMetricsEnabled();
    }

    @Override
    public void logAdRevenue(@NonNull String adNetwork, @NonNull String adUnit,
                             @NonNull String placement, double revenue, @Nullable Map<String, String> additionalParameters) {
        MRGSConfig config = MRGSRemoteConfig.getInstance().getLatestConfig();
        // A null latest config counts as disabled, so the revenue is dropped without any log.
        if (config != null && config.isAfAdRevenueReportingEnabled()) {
            AppsFlyerAdRevenue.INSTANCE.logAdRevenue(adNetwork, adUnit,
                    placement, revenue, additionalParameters);
        }
    }

    private void processMetricAction(@NonNull MRGSMap metricAction) {
        MRGSAnalytics analytics = MRGSAnalytics.getInstance();
        Integer metricID = (Integer) metricAction.get("metricId");

        // A negative id drops the metric silently, and a null id means the code path. For metricId
        // 42 the event goes out under the name "42"; with no id and the code "level_up", the name
        // is "level_up".
        if (metricID != null && metricID < 0) {
            return;
        }

        String eventName = null;
        if (metricID != null) {
            eventName = String.valueOf(metricID);
        }
        if (eventName == null) {
            eventName = (String) metricAction.get("metricCode");
        }

        if (eventName == null) {
            // Reached only when the map holds neither an id nor a code, for instance when a null
            // metricCode is passed to the string overload.
            MRGSLog.vp("MRGSAnalytics cannot send addMetric, cause eventName is null");
            return;
        }

        // All values are sent as strings. level goes out twice, as "level" and "af_level". An
        // absent entry becomes the text "null".
        // The (Object) casts keep String.valueOf(Object): MRGSMap's generic get would otherwise
        // pick String.valueOf(char[]) and fail with ClassCastException.
        Map<String, String> eventValue = new HashMap<>(4);
        eventValue.put("value", String.valueOf((Object) metricAction.get("value")));
        eventValue.put("level", String.valueOf((Object) metricAction.get("level")));
        eventValue.put("af_level", String.valueOf((Object) metricAction.get("level")));
        eventValue.put("objectId", String.valueOf((Object) metricAction.get("objectId")));

        analytics.getAppsFlyer().sendEvent(eventName, eventValue);
    }
}
