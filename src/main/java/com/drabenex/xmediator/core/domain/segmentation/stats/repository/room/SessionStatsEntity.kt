package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.drabenex.xmediator.core.domain.initialization.session.SessionInfo

/**
 * One row per session, keyed by session ID. Impressions and closes are stored as counts plus
 * running sums, so an average is sum divided by count. For example, eCPMs 1.5 and 2.5 give a sum
 * of 4.0 over 2 impressions, an average of 2.0.
 */
@Entity(tableName = "segmentation_session_stats")
internal data class SessionStatsEntity(
    @ColumnInfo(name = "session_id")
    @PrimaryKey
    val sessionId: String,

    @ColumnInfo(name = "started_at", index = true)
    val startedAt: Long,

    @ColumnInfo(name = "active_duration")
    val activeDuration: Long,

    @ColumnInfo(name = "total_duration")
    val totalDuration: Long,

    @ColumnInfo(name = "banner_impressions")
    var banImps: Int = 0,

    @ColumnInfo(name = "banner_ecpm_sum")
    var sumBanEcpm: Double = 0.0,

    @ColumnInfo(name = "interstitial_impressions")
    var ittImps: Int = 0,

    @ColumnInfo(name = "interstitial_ecpm_sum")
    var sumIttEcpm: Double = 0.0,

    @ColumnInfo(name = "interstitial_closings")
    var ittCloses: Int = 0,

    @ColumnInfo(name = "interstitial_seconds_until_close")
    var sumIttDuration: Long = 0,

    @ColumnInfo(name = "rewarded_impressions")
    var rewImps: Int = 0,

    @ColumnInfo(name = "rewarded_ecpm_sum")
    var sumRewEcpm: Double = 0.0,

    @ColumnInfo(name = "rewarded_closings")
    var rewCloses: Int = 0,

    @ColumnInfo(name = "rewarded_seconds_until_close")
    var sumRewDuration: Long = 0,

    @ColumnInfo(name = "appopen_impressions")
    var apoImps: Int = 0,

    @ColumnInfo(name = "appopen_ecpm_sum")
    var sumApoEcpm: Double = 0.0,

    @ColumnInfo(name = "appopen_closings")
    var apoCloses: Int = 0,

    @ColumnInfo(name = "appopen_seconds_until_close")
    var sumApoDuration: Long = 0,
) {
    companion object {
        /**
         * A new row carries only identity and durations. All counters and sums start at their zero
         * defaults and are then raised by the DAO increments.
         */
        fun from(sessionInfo: SessionInfo): SessionStatsEntity =
            SessionStatsEntity(
                sessionId = sessionInfo.sessionId,
                startedAt = sessionInfo.startedAt,
                activeDuration = sessionInfo.activeDuration,
                totalDuration = sessionInfo.totalDuration,
            )
    }
}
