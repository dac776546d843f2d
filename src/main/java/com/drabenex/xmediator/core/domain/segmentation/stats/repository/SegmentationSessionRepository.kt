package com.drabenex.xmediator.core.domain.segmentation.stats.repository

import com.drabenex.xmediator.core.domain.segmentation.stats.SegmentStats
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * Per-session counters: an impression with its eCPM (Float) or a close with its time until close
 * in milliseconds (Long), and the reports of the sessions before the given one.
 */
internal interface SegmentationSessionRepository {
    suspend fun insert(sessionId: String, type: AdType, value: Float)

    suspend fun insert(sessionId: String, type: AdType, value: Long)

    suspend fun generateReports(initializationSessionId: String, segmentIntervalsSeconds: List<Int>): SegmentStats
}
