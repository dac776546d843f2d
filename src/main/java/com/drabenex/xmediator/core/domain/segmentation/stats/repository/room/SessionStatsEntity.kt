/*
 * Defines the Room row that keeps one session's running ad tallies in the
 * segmentation_session_stats table, keyed by session id. Beside the session's start time and
 * durations it holds, for banner, interstitial, rewarded and apo formats, impression counts with
 * summed eCPM and, for the full-screen formats, close counts with summed close durations. Every
 * counter defaults to zero, so a row built by from() starts as an empty tally that the
 * repository's DAO calls then increment.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.drabenex.xmediator.core.domain.initialization.session.SessionInfo

/**
 * The session id is the primary key, so each session has at most one row, and started_at carries
 * an index.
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

    @ColumnInfo(name = "ban_imps")
    var banImps: Int = 0,

    @ColumnInfo(name = "sum_ban_ecpm")
    var sumBanEcpm: Double = 0.0,

    @ColumnInfo(name = "itt_imps")
    var ittImps: Int = 0,

    @ColumnInfo(name = "sum_itt_ecpm")
    var sumIttEcpm: Double = 0.0,

    @ColumnInfo(name = "itt_closes")
    var ittCloses: Int = 0,

    @ColumnInfo(name = "sum_itt_duration")
    var sumIttDuration: Long = 0,

    @ColumnInfo(name = "rew_imps")
    var rewImps: Int = 0,

    @ColumnInfo(name = "sum_rew_ecpm")
    var sumRewEcpm: Double = 0.0,

    @ColumnInfo(name = "rew_closes")
    var rewCloses: Int = 0,

    @ColumnInfo(name = "sum_rew_duration")
    var sumRewDuration: Long = 0,

    @ColumnInfo(name = "apo_imps")
    var apoImps: Int = 0,

    @ColumnInfo(name = "sum_apo_ecpm")
    var sumApoEcpm: Double = 0.0,

    @ColumnInfo(name = "apo_closes")
    var apoCloses: Int = 0,

    @ColumnInfo(name = "sum_apo_duration")
    var sumApoDuration: Long = 0,
) {
    companion object {
        /**
         * Copies only the id, start time and both durations from the session, leaving all counters
         * and sums at zero.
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
