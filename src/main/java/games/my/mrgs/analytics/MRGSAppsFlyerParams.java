package games.my.mrgs.analytics;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSModuleParams;

/**
 * Settings of the AppsFlyer part of MRGS analytics.
 */
public final class MRGSAppsFlyerParams extends MRGSModuleParams {

    @NonNull
    private final String devKey;
    private boolean forwardPayments = true;
    private boolean forwardMetrics;

    private MRGSAppsFlyerParams(@NonNull String devKey) {
        this.devKey = devKey;
    }

    @NonNull
    public static MRGSAppsFlyerParams init(@NonNull String devKey) {
        return new MRGSAppsFlyerParams(devKey);
    }

    @NonNull
    public String getDevKey() {
        return devKey;
    }

    /**
     * Purchases checked by the MRGS back end are reported to AppsFlyer (default on).
     */
    public boolean isForwardPayments() {
        return forwardPayments;
    }

    public void setForwardPayments(boolean forwardPayments) {
        this.forwardPayments = forwardPayments;
    }

    /**
     * MRGSMetrics metrics are sent to AppsFlyer too (default off).
     */
    public boolean isForwardMetrics() {
        return forwardMetrics;
    }

    public void setForwardMetrics(boolean forwardMetrics) {
        this.forwardMetrics = forwardMetrics;
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSAppsFlyerParams{forwardPayments=" + forwardPayments + ", forwardMetrics=" + forwardMetrics + "}";
    }
}
