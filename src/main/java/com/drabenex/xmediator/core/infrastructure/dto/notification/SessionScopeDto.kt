/*
 * Builds the session-scope payload from a SessionScope. Its only content is the ad repository
 * cache report, serialized under JSON key ar.
 */
package com.drabenex.xmediator.core.infrastructure.dto.notification

import com.drabenex.xmediator.core.domain.tracking.SessionScope
import com.google.gson.annotations.SerializedName

data class SessionScopeDto(@SerializedName("ar") val cache: AdRepositoryReportDto? = null) {

    companion object Factory {
        /**
         * Looks up each of the five cache types by its toString value and keeps only adCount. A
         * lookup hits only if cacheStatus was keyed with those same strings. When all five lookups
         * miss, it returns null rather than an empty report. Example: if only the rewarded entry
         * exists, with adCount 2, the result has rew set to BanStatusDto(2) and the other four
         * statuses null.
         */
        fun fromSession(sessionScope: SessionScope): SessionScopeDto? {
            val adReport = sessionScope.adRepositoryReport
            val phCacheTotal = adReport.cacheStatus[AdRepositoryReportDto.phoneSize.toString()]?.let { BanStatusDto(it.adCount) }
            val tbCacheTotal = adReport.cacheStatus[AdRepositoryReportDto.tabletSize.toString()]?.let { BanStatusDto(it.adCount) }
            val mrecCacheTotal = adReport.cacheStatus[AdRepositoryReportDto.mrecSize.toString()]?.let { BanStatusDto(it.adCount) }
            val interstitialCount = adReport.cacheStatus[AdRepositoryReportDto.interstitialStatusKey.toString()]?.let { BanStatusDto(it.adCount) }
            val rewardedCount = adReport.cacheStatus[AdRepositoryReportDto.rewardedStatusKey.toString()]?.let { BanStatusDto(it.adCount) }

            // The arguments are positional, so they must follow the constructor order: phone,
            // tablet, MREC, interstitial, rewarded.
            val cache = if (phCacheTotal == null && tbCacheTotal == null && mrecCacheTotal == null && interstitialCount == null && rewardedCount == null)
                null
            else
                AdRepositoryReportDto(phCacheTotal, tbCacheTotal, mrecCacheTotal, interstitialCount, rewardedCount)

            if(cache != null) {
                return SessionScopeDto(cache)
            }

            return null
        }
    }

}
