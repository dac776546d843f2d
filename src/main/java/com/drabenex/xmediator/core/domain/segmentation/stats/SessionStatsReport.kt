package com.drabenex.xmediator.core.domain.segmentation.stats

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * The earlier sessions of one timeframe: how many (showCount), their active and total time in
 * milliseconds (uniqueAdTypes, uniqueTypeTotal) and the ad counts per ad type.
 */
data class SessionStatsReport(
    val showCount: Int,
    val uniqueAdTypes: Long,
    val uniqueTypeTotal: Long,
    val byType: Map<AdType, AdTypeStats>,
) {
    /**
     * Impressions (showCount), closes (uniqueAdUnitIds), the eCPM sum rounded to whole units
     * (uniqueTotal) and the time until close summed in milliseconds (time).
     */
    data class AdTypeStats(
        val showCount: Int,
        val uniqueAdUnitIds: Int,
        val uniqueTotal: Long,
        val time: Long,
    )
}
