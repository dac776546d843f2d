package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

import com.drabenex.xmediator.core.domain.core.Clock
import com.drabenex.xmediator.core.domain.initialization.session.SessionInfo
import com.drabenex.xmediator.core.domain.segmentation.stats.SegmentStats
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.SessionStatsRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Room-backed store of per-session stats. Every write catches and logs its own exception, so a
 * storage failure never reaches the ad flow that reports it.
 */
internal class SessionStatsRoomRepository(
    private val sessionStatsDao: SessionStatsDao,
    private val timeProvider: Clock
) : SessionStatsRepository {

    override suspend fun addSession(sessionInfo: SessionInfo) {
        try {
            val entity = SessionStatsEntity.from(sessionInfo)
            sessionStatsDao.insert(entity)
        } catch (e: Exception) {
            XMediatorLogger.error(Category.sessionStats) { "Error adding new session: ${e.message}" }
        }
    }

    /**
     * Not suspend, so the DAO update runs on the caller's thread.
     */
    override fun updateSession(sessionInfo: SessionInfo) {
        try {
            sessionStatsDao.updateDurations(
                sessionId = sessionInfo.sessionId,
                activeDuration = sessionInfo.activeDuration,
                totalDuration = sessionInfo.totalDuration
            )
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.sessionStats) { "Error updating session: ${e.message}" }
        }
    }

    override suspend fun trackImpression(sessionInfo: SessionInfo, adType: AdType, ecpm: Float) {
        try {
            // Only banner, interstitial and rewarded impressions are counted. Any other ad type
            // only logs a warning, so the app-open columns stay at zero through this path.
            when (adType) {
                AdType.BANNER -> {
                    sessionStatsDao.incrementBannerImpressions(
                        sessionId = sessionInfo.sessionId,
                        ecpm = ecpm
                    )
                }
                AdType.INTERSTITIAL -> {
                    sessionStatsDao.incrementInterstitialImpressions(
                        sessionId = sessionInfo.sessionId,
                        ecpm = ecpm
                    )
                }
                AdType.REWARDED -> {
                    sessionStatsDao.incrementRewardedImpressions(
                        sessionId = sessionInfo.sessionId,
                        ecpm = ecpm
                    )
                }
                else -> XMediatorLogger.warning(Category.sessionStats) { "Attempted to track impression for ad type $adType" }
            }
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.sessionStats) { "Error tracking impression for adType $adType: ${e.message}" }
        }
    }

    override suspend fun trackClose(sessionInfo: SessionInfo, adType: AdType, timeToClose: Long) {
        try {
            // Banners have no close event, so only interstitial and rewarded closes are tracked.
            when (adType) {
                AdType.INTERSTITIAL -> {
                    sessionStatsDao.incrementInterstitialCloses(
                        sessionId = sessionInfo.sessionId,
                        duration = timeToClose
                    )
                }
                AdType.REWARDED -> {
                    sessionStatsDao.incrementRewardedCloses(
                        sessionId = sessionInfo.sessionId,
                        duration = timeToClose
                    )
                }
                else -> XMediatorLogger.warning(Category.sessionStats) { "Attempted to track close for ad type $adType" }
            }
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.sessionStats) { "Error tracking close for adType $adType: ${e.message}" }
        }
    }

    override suspend fun generateReport(sessionId: String, timeframes: List<Int>): SegmentStats {
        val currentTime = System.currentTimeMillis()
        // A timeframe whose query throws is logged and left out of the map, so the report may lack
        // some requested keys. If a timeframe appears twice, toMap keeps the last pair.
        val reportsPerTimeframe = timeframes.mapNotNull { timeframe ->
            try {
                // Calculate timestamp for the timeframe (going backwards from current time, in milliseconds)
                val timestampLimit = currentTime - (timeframe * 1000)
                val entity = sessionStatsDao.getSessionStatsReport(sessionId, timestampLimit)
                Pair(timeframe, entity.toSessionStatsReport())
            } catch (e: Exception) {
                XMediatorLogger.warning(Category.sessionStats) { "Error generating report for timeframe $timeframe: ${e.message}" }
                null
            }
        }.toMap()

        return SegmentStats(reportsPerTimeframe)
    }
}
