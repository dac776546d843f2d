/*
 * Collects the analytics settings and flags for the integration check and prints them on one line
 * through toString. Callers fill it with setters, and the two forwarding flags can only be
 * switched on.
 */
package games.my.mrgs.analytics.internal;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.analytics.MRGSAppsFlyerParams;

/**
 * Analytics part of the integration check.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class AnalyticsDiagnostic {

    /**
     * Printed through MRGSAppsFlyerParams.toString, which shows the two forwarding flags but
     * leaves out the dev key.
     */
    @Nullable
    private MRGSAppsFlyerParams params;
    private boolean enabled;
    private boolean forwardPayments;
    private boolean forwardMetrics;

    private AnalyticsDiagnostic() {
    }

    void setParams(@Nullable MRGSAppsFlyerParams params) {
        this.params = params;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    void forwardPaymentsEnabled() {
        forwardPayments = true;
    }

    void forwardMetricsEnabled() {
        forwardMetrics = true;
    }

    @Override
    public String toString() {
        return "MRGSAnalytics{params=" + params + ", enabled=" + enabled
                + ", forwardPayments=" + forwardPayments + ", forwardMetrics=" + forwardMetrics + "}";
    }
}
