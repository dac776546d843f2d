/*
 * A StatsTracker that records nothing: every call returns at once, and getSnapshot always answers
 * null, so callers see no segmentation stats.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

class NoOpStatsTracker : StatsTracker {
    override fun start() {}
    override suspend fun trackRevenue(type: AdType, revenue: Float) {}
    override suspend fun trackDuration(type: AdType, duration: Long) {}
    override suspend fun flush() {}
    override suspend fun trackEvent(configuration: SegmentationSessionConfiguration) {}
    override fun getSnapshot(): SegmentStats? = null
}
