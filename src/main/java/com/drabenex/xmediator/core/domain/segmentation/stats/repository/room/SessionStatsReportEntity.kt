package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

import com.drabenex.xmediator.core.domain.segmentation.stats.SessionStatsReport
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import kotlin.math.roundToLong

/**
 * The row of SessionStatsDao.getSessionStatsReport: the sums over the sessions of a timeframe.
 */
internal data class SessionStatsReportEntity(
    val sessionCount: Int,
    val activeTime: Long,
    val totalTime: Long,
    val bannerImpressions: Long,
    val interstitialImpressions: Long,
    val rewardedImpressions: Long,
    val appOpenImpressions: Long,
    val sumBannerEcpm: Double,
    val sumInterstitialEcpm: Double,
    val sumRewardedEcpm: Double,
    val sumAppOpenEcpm: Double,
    val interstitialCloses: Long,
    val rewardedCloses: Long,
    val appOpenCloses: Long,
    val sumInterstitialDuration: Long,
    val sumRewardedDuration: Long,
    val sumAppOpenDuration: Long,
) {
    /**
     * App-open columns have no AdType and are left out.
     */
    fun toSessionStatsReport() = SessionStatsReport(
        showCount = sessionCount,
        uniqueAdTypes = activeTime,
        uniqueTypeTotal = totalTime,
        byType = mapOf(
            AdType.BANNER to SessionStatsReport.AdTypeStats(bannerImpressions.toInt(), 0, sumBannerEcpm.roundToLong(), 0L),
            AdType.INTERSTITIAL to SessionStatsReport.AdTypeStats(
                interstitialImpressions.toInt(),
                interstitialCloses.toInt(),
                sumInterstitialEcpm.roundToLong(),
                sumInterstitialDuration
            ),
            AdType.REWARDED to SessionStatsReport.AdTypeStats(
                rewardedImpressions.toInt(),
                rewardedCloses.toInt(),
                sumRewardedEcpm.roundToLong(),
                sumRewardedDuration
            ),
        )
    )
}
