/*
 * Room DAO over segmentation_session_stats. A row is inserted once per session, then each ad event
 * runs an UPDATE that adds to that row's counters and sums. getSessionStatsReport totals every
 * other session started at or after a cutoff into one SessionStatsReportEntity. The UPDATEs match
 * on session_id, so they change nothing for a session with no inserted row.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
internal interface SessionStatsDao {

    @Insert
    suspend fun insert(session: SessionStatsEntity)

    /**
     * Leaves out the current session, so the report covers only earlier ones. The since value is
     * compared directly with started_at, so it must use the same unit.
     */
    @Query("\n        SELECT\n            COUNT(session_id)       AS sessionCount,\n            SUM(active_duration)    AS activeTime,\n            SUM(total_duration)     AS totalTime,\n            SUM(ban_imps)           AS bannerImpressions,\n            SUM(itt_imps)           AS interstitialImpressions,\n            SUM(rew_imps)           AS rewardedImpressions,\n            SUM(apo_imps)           AS appOpenImpressions,\n            SUM(sum_ban_ecpm)       AS sumBannerEcpm,\n            SUM(sum_itt_ecpm)       AS sumInterstitialEcpm,\n            SUM(sum_rew_ecpm)       AS sumRewardedEcpm,\n            SUM(sum_apo_ecpm)       AS sumAppOpenEcpm,\n            SUM(itt_closes)         AS interstitialCloses,\n            SUM(rew_closes)         AS rewardedCloses,\n            SUM(apo_closes)         AS appOpenCloses,\n            SUM(sum_itt_duration)   AS sumInterstitialDuration,\n            SUM(sum_rew_duration)   AS sumRewardedDuration,\n            SUM(sum_apo_duration)   AS sumAppOpenDuration\n        FROM segmentation_session_stats\n        WHERE session_id != :currentSessionId\n            AND started_at >= :since\n        ")
    suspend fun getSessionStatsReport(currentSessionId: String, since: Long): SessionStatsReportEntity

    /**
     * Adds 1 to the count and the eCPM to the sum, so sum divided by count is the mean. For
     * example, impressions at 1.5 and 2.5 leave itt_imps 2 and sum_itt_ecpm 4.0.
     */
    @Query("\n        UPDATE segmentation_session_stats\n        SET itt_imps = itt_imps + 1,\n            sum_itt_ecpm = sum_itt_ecpm + :ecpm\n        WHERE session_id = :sessionId\n        ")
    suspend fun incrementInterstitialImpressions(sessionId: String, ecpm: Double)

    /**
     * A close adds 1 and its time to close to the duration sum; the report later sums these across
     * sessions.
     */
    @Query("\n        UPDATE segmentation_session_stats\n        SET itt_closes = itt_closes + 1,\n            sum_itt_duration = sum_itt_duration + :timeToClose\n        WHERE session_id = :sessionId\n        ")
    suspend fun incrementInterstitialCloses(sessionId: String, timeToClose: Long)

    /**
     * Works like the interstitial impression update, on the rewarded columns.
     */
    @Query("\n        UPDATE segmentation_session_stats\n        SET rew_imps = rew_imps + 1,\n            sum_rew_ecpm = sum_rew_ecpm + :ecpm\n        WHERE session_id = :sessionId\n        ")
    suspend fun incrementRewardedImpressions(sessionId: String, ecpm: Double)

    /**
     * Works like the interstitial close update, on the rewarded columns.
     */
    @Query("\n        UPDATE segmentation_session_stats\n        SET rew_closes = rew_closes + 1,\n            sum_rew_duration = sum_rew_duration + :timeToClose\n        WHERE session_id = :sessionId\n        ")
    suspend fun incrementRewardedCloses(sessionId: String, timeToClose: Long)

    /**
     * Banners track only impressions and eCPM; no banner close or duration column is updated here.
     */
    @Query("\n        UPDATE segmentation_session_stats\n        SET ban_imps = ban_imps + 1,\n            sum_ban_ecpm = sum_ban_ecpm + :ecpm\n        WHERE session_id = :sessionId\n        ")
    suspend fun incrementBannerImpressions(sessionId: String, ecpm: Double)

    /**
     * Overwrites both durations instead of adding to them, so callers must pass the session's
     * running totals. Unlike the other updates, this one is not a suspend function.
     */
    @Query("\n            UPDATE segmentation_session_stats\n            SET active_duration = :activeDuration,\n                total_duration = :totalDuration\n            WHERE session_id = :sessionId\n        ")
    fun updateDurations(sessionId: String, activeDuration: Long, totalDuration: Long)
}
