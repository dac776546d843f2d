/*
 * Turns the banner configuration read by Gson into a BannerState. Absent optional fields are
 * filled from BannerState.DEFAULT or from fixed fallbacks. Only one threshold kind is kept, chosen
 * by which fields are present.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.domain.banner.BannerState;
import com.drabenex.xmediator.core.domain.banner.Threshold;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class BannerConfigDTO {

    @SerializedName("interval")
    private Long interval;

    @SerializedName("min_view_perc")
    private Float minViewPerc;

    @SerializedName("min_view_points")
    private Long minViewPoints;

    /**
     * A primitive, so an absent key leaves it at 0 rather than at a default.
     */
    @SerializedName("min_view_time")
    private long minViewTime;

    @SerializedName("use_network_callback")
    private Boolean useNetworkCallback;

    @SerializedName("view_error_threshold")
    private Long viewErrorThreshold;

    @NotNull
    public final BannerState toDomain() {
        Threshold threshold;
        long minViewTime = this.minViewTime;
        Long interval = this.interval;
        // An absent interval takes the interval of BannerState.DEFAULT.
        long intervalValue = interval != null ? interval.longValue() : BannerState.DEFAULT.interval;
        Long minViewPoints = this.minViewPoints;
        Float minViewPerc = this.minViewPerc;
        // Points take precedence over a percentage threshold.
        if (minViewPoints != null) {
            // For example, min_view_points 3 together with min_view_perc 0.5 gives Points(3), and
            // the percentage is ignored.
            threshold = new Threshold.Points(minViewPoints.longValue());
        } else if (minViewPerc != null) {
            threshold = new Threshold.Percentage(minViewPerc.floatValue());
        } else {
            // With neither field present, the default state's threshold is used.
            threshold = BannerState.DEFAULT.threshold;
        }
        Boolean useNetworkCallback = this.useNetworkCallback;
        // An absent flag means false.
        boolean useNetworkCallbackValue = useNetworkCallback != null ? useNetworkCallback.booleanValue() : false;
        Long viewErrorThreshold = this.viewErrorThreshold;
        // An absent view error threshold reuses minViewTime. For example, min_view_time 1000 with
        // no view_error_threshold gives 1000 for both.
        return new BannerState(minViewTime, intervalValue, threshold, useNetworkCallbackValue, viewErrorThreshold != null ? viewErrorThreshold.longValue() : minViewTime);
    }
}
