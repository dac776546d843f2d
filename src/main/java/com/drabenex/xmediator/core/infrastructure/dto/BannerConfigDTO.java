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
     * Primitive, so a missing key gives 0. It also stands in for the view error threshold when
     * that key is absent.
     */
    @SerializedName("min_view_time")
    private long minViewTime;

    @SerializedName("use_network_callback")
    private Boolean useNetworkCallback;

    @SerializedName("view_error_threshold")
    private Long viewErrorThreshold;

    @NotNull
    public final BannerState toDomain() {
        Threshold percentage;
        long j = this.minViewTime;
        Long l = this.interval;
        long jLongValue = l != null ? l.longValue() : BannerState.DEFAULT.interval;
        Long l2 = this.minViewPoints;
        Float f = this.minViewPerc;
        // Points take precedence over a percentage threshold.
        if (l2 != null) {
            Long l3 = l2;
            percentage = new Threshold.Points(l3.longValue());
        } else if (f != null) {
            Float f2 = f;
            percentage = new Threshold.Percentage(f2.floatValue());
        } else {
            percentage = BannerState.DEFAULT.threshold;
        }
        Boolean bool = this.useNetworkCallback;
        // Defaults to false when the key is absent.
        boolean zBooleanValue = bool != null ? bool.booleanValue() : false;
        Long l4 = this.viewErrorThreshold;
        // For example, a min_view_time of 1000 with no view_error_threshold yields 1000 for both
        // values.
        return new BannerState(j, jLongValue, percentage, zBooleanValue, l4 != null ? l4.longValue() : j);
    }
}
