package com.drabenex.xmediator.core.domain.stats

/**
 * What a waterfall run records about its placement, and the stats it sends with its requests.
 */
interface StatsRecorder {
    fun startPlacement(placementId: String)

    fun placementStats(placementId: String): Map<String, Any>

    fun recordBid(event: BidEvent)

    fun reportLatency(latencyMillis: Long)

    fun trackRequestDuration(durationMillis: Long) = reportLatency(durationMillis)
}
