/*
 * Per-session ad stats keyed by SessionInfo: a session is added, then its durations, impressions
 * with eCPM and closes with time to close are recorded, and generateReport sums other sessions per
 * timeframe.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository

import com.drabenex.xmediator.core.domain.initialization.session.SessionInfo
import com.drabenex.xmediator.core.domain.segmentation.stats.SegmentStats
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

internal interface SessionStatsRepository {
    suspend fun addSession(sessionInfo: SessionInfo)

    /**
     * Unlike every other member this is not a suspend function, so it can be called outside a
     * coroutine.
     */
    fun updateSession(sessionInfo: SessionInfo)

    suspend fun trackImpression(sessionInfo: SessionInfo, adType: AdType, ecpm: Float)

    suspend fun trackClose(sessionInfo: SessionInfo, adType: AdType, timeToClose: Long)

    suspend fun generateReport(sessionId: String, timeframes: List<Int>): SegmentStats
}
