/*
 * Tracks revenue and durations for each ad type for segmentation, and exposes the resulting
 * reports through getSnapshot.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

interface StatsTracker {

    fun start()

    suspend fun trackRevenue(type: AdType, revenue: Float)

    suspend fun trackDuration(type: AdType, duration: Long)

    suspend fun flush()

    suspend fun trackEvent(configuration: SegmentationSessionConfiguration)

    fun getSnapshot(): SegmentStats?
}

/**
 * Only calls getSnapshot, so it returns null exactly when the tracker does.
 */
val StatsTracker.snapshot: SegmentStats? get() = getSnapshot()
