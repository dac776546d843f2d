/*
 * Records per-session ad impressions and closes in Room through the DAO, and builds segment
 * reports over trailing time windows. Both insert overloads first resolve the session via
 * session(), which adds a zero row the first time this process sees an id, then route by ad type
 * to a DAO increment. DAO failures in the add, update, track and report methods are caught and
 * logged rather than thrown. generateReport makes one DAO query per requested window and keeps
 * only the windows that succeed.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

import com.drabenex.xmediator.core.domain.core.Clock
import com.drabenex.xmediator.core.domain.initialization.session.SessionInfo
import com.drabenex.xmediator.core.domain.segmentation.stats.SegmentStats
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.SegmentationSessionRepository
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.SessionStatsRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.ConcurrentHashMap

/**
 * One DAO serves both interfaces, so session rows and their counters share the same table.
 */
internal class SessionStatsRoomRepository(
    private val sessionStatsDao: SessionStatsDao,
    private val timeProvider: Clock
) : SessionStatsRepository, SegmentationSessionRepository {

    /**
     * Sessions whose row this process has added; the first count of a session adds its row.
     */
    private val sessions = ConcurrentHashMap<String, SessionInfo>()

    /**
     * Cached sessions return at once; a new one is stamped with the clock's time and zero
     * durations.
     */
    private suspend fun session(sessionId: String): SessionInfo {
        sessions[sessionId]?.let { return it }
        val sessionInfo = SessionInfo(sessionId, timeProvider.now(), 0, 0)
        // putIfAbsent lets only the first concurrent caller add the row; a losing caller gets the
        // winner's SessionInfo and adds nothing.
        return sessions.putIfAbsent(sessionId, sessionInfo) ?: sessionInfo.also { addSession(it) }
    }

    /**
     * The Float overload is an impression carrying eCPM.
     */
    override suspend fun insert(sessionId: String, type: AdType, value: Float) =
        trackImpression(session(sessionId), type, value)

    /**
     * The Long overload is a close carrying the time to close.
     */
    override suspend fun insert(sessionId: String, type: AdType, value: Long) =
        trackClose(session(sessionId), type, value)

    /**
     * The initialization session id is the session id the report is built for.
     */
    override suspend fun generateReports(initializationSessionId: String, segmentIntervalsSeconds: List<Int>) =
        generateReport(initializationSessionId, segmentIntervalsSeconds)

    /**
     * A failed insert is logged as an error while the session stays in the cache, so it is not
     * retried in this process.
     */
    override suspend fun addSession(sessionInfo: SessionInfo) {
        try {
            val entity = SessionStatsEntity.from(sessionInfo)
            sessionStatsDao.insert(entity)
        } catch (e: Exception) {
            XMediatorLogger.error(Category.sessionStats) { "Error adding new session: ${e.message}" }
        }
    }

    /**
     * Only the two durations are rewritten; counters and sums are untouched.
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

    /**
     * eCPM is widened to Double before it is added to the sum; types other than banner,
     * interstitial and rewarded only log a warning.
     */
    override suspend fun trackImpression(sessionInfo: SessionInfo, adType: AdType, ecpm: Float) {
        try {
            when (adType) {
                AdType.BANNER -> {
                    sessionStatsDao.incrementBannerImpressions(
                        sessionId = sessionInfo.sessionId,
                        ecpm = ecpm.toDouble()
                    )
                }
                AdType.INTERSTITIAL -> {
                    sessionStatsDao.incrementInterstitialImpressions(
                        sessionId = sessionInfo.sessionId,
                        ecpm = ecpm.toDouble()
                    )
                }
                AdType.REWARDED -> {
                    sessionStatsDao.incrementRewardedImpressions(
                        sessionId = sessionInfo.sessionId,
                        ecpm = ecpm.toDouble()
                    )
                }
                else -> XMediatorLogger.warning(Category.sessionStats) { "Attempted to track impression for ad type $adType" }
            }
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.sessionStats) { "Error tracking impression for adType $adType: ${e.message}" }
        }
    }

    /**
     * Only interstitial and rewarded closes are counted, since those are the formats whose closes
     * the DAO is called for here.
     */
    override suspend fun trackClose(sessionInfo: SessionInfo, adType: AdType, timeToClose: Long) {
        try {
            when (adType) {
                AdType.INTERSTITIAL -> {
                    sessionStatsDao.incrementInterstitialCloses(
                        sessionId = sessionInfo.sessionId,
                        timeToClose = timeToClose
                    )
                }
                AdType.REWARDED -> {
                    sessionStatsDao.incrementRewardedCloses(
                        sessionId = sessionInfo.sessionId,
                        timeToClose = timeToClose
                    )
                }
                else -> XMediatorLogger.warning(Category.sessionStats) { "Attempted to track close for ad type $adType" }
            }
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.sessionStats) { "Error tracking close for adType $adType: ${e.message}" }
        }
    }

    /**
     * Uses the system clock, not timeProvider, as "now". For timeframe 3600 the limit is now minus
     * 3,600,000 ms; multiplying by 1000L does the math in Long. A failing window is dropped,
     * repeated timeframes keep the last result, and an empty list yields empty SegmentStats.
     */
    override suspend fun generateReport(sessionId: String, timeframes: List<Int>): SegmentStats {
        val currentTime = System.currentTimeMillis()
        val reportsPerTimeframe = timeframes.mapNotNull { timeframe ->
            try {
                // Calculate timestamp for the timeframe (going backwards from current time, in milliseconds)
                val timestampLimit = currentTime - (timeframe * 1000L)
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
