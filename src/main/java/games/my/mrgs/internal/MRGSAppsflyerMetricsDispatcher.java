/*
 * Forwards metric events, keyed by numeric id or by code, to the AppsFlyer provider held by the
 * MRGService instance. When that provider is null, the event is dropped without notice.
 */
package games.my.mrgs.internal;

import androidx.annotation.RestrictTo;

import games.my.mrgs.internal.appsflyer.AppsFlyerProvider;

/**
 * Hands metrics on to AppsFlyer when the analytics module runs.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MRGSAppsflyerMetricsDispatcher {

    /**
     * A private constructor keeps this class static-only.
     */
    private MRGSAppsflyerMetricsDispatcher() {
    }

    public static void dispatchMetricEvent(int metricId, int value, int level, int objectId) {
        // The provider is looked up on every call rather than cached here.
        AppsFlyerProvider provider = MRGServiceImpl.getInstance().getAppsFlyerProvider();
        if (provider != null) provider.dispatchMetricEvent(metricId, value, level, objectId);
    }

    public static void dispatchMetricEvent(String metricCode, int value, int level, int objectId) {
        AppsFlyerProvider provider = MRGServiceImpl.getInstance().getAppsFlyerProvider();
        if (provider != null) provider.dispatchMetricEvent(metricCode, value, level, objectId);
    }
}
