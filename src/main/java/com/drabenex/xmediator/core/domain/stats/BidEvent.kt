package com.drabenex.xmediator.core.domain.stats

/**
 * A waterfall winner: which network filled the placement, at what eCPM and after how long.
 */
data class BidEvent(
    val placementId: String,
    val adType: String,
    val networkName: String,
    val ecpm: Float?,
    val latencyMillis: Long,
)
