/*
 * Turns segmentation statistics settings into a SegmentationSessionConfiguration. The report
 * timeframes and the update interval fall back to the defaults when absent. The record limit and
 * retention seconds are passed as read.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.domain.segmentation.stats.SegmentationSessionConfiguration;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;

public final class SegmentationStatsDTO {

    /**
     * A primitive, so an absent ret_sec is 0 rather than a default value.
     */
    @SerializedName("ret_sec")
    private int retSec;

    @SerializedName("tfs")
    private List<Integer> tfs;

    @SerializedName("max_rec")
    private int maxRec;

    /**
     * Boxed so that an absent key can be detected and replaced with the default interval.
     */
    @SerializedName("iut_ms")
    private Long iutMs;

    /**
     * For example, iut_ms 250 becomes 1000 and iut_ms 5000 stays 5000. An absent iut_ms takes the
     * default interval, which is then raised to at least 1000 as well.
     */
    @NotNull
    public final SegmentationSessionConfiguration toDomain() {
        // Missing values fall back to the defaults; the update interval never goes below one second.
        return new SegmentationSessionConfiguration(this.maxRec, this.retSec,
                this.tfs != null
                        ? this.tfs
                        : SegmentationSessionConfiguration.Companion.getDEFAULT().getReportTimeframesSeconds(),
                RangesKt.coerceAtLeast(
                        this.iutMs != null
                                ? this.iutMs.longValue()
                                : SegmentationSessionConfiguration.Companion.getDEFAULT().getIntervalUpdateTimeMs(),
                        1000L));
    }
}
