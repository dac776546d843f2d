/*
 * Carries the ad repository's cached ad counts for the phone, tablet and MREC banner sizes and for
 * interstitial and rewarded fullscreen ads. Each count sits under a short JSON key and is null
 * when that cache type has no entry. The companion supplies the cache-type values whose string
 * forms SessionScopeDto uses as lookup keys.
 */
package com.drabenex.xmediator.core.infrastructure.dto.notification

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.google.gson.annotations.SerializedName

/**
 * The properties are private, so other code can only build an instance by position and read it
 * back through Gson serialization. Under Gson's default settings, null statuses are left out of
 * the JSON.
 */
data class AdRepositoryReportDto(
    @SerializedName("ban_p")
    private val banPhoneStatus: BanStatusDto? = null,
    @SerializedName("ban_t")
    private val banTabletStatus: BanStatusDto? = null,
    @SerializedName("ban_m")
    private val banMrecStatus: BanStatusDto? = null,
    @SerializedName("itt")
    private val ittStatus: BanStatusDto? = null,
    @SerializedName("rew")
    private val rewStatus: BanStatusDto? = null
) {
    companion object {
        // Cache types whose string form keys the ad repository's cache status
        @JvmField
        val interstitialStatusKey =
            AdCacheType.FullscreenCacheType(subtype = AdCacheType.FullscreenSubtype.InterstitialSubtype)
        @JvmField
        val rewardedStatusKey =
            AdCacheType.FullscreenCacheType(subtype = AdCacheType.FullscreenSubtype.RewardedSubtype)
        /**
         * The three banner keys differ only in Banner.Size, one for each banner status in the
         * report.
         */
        @JvmField
        val phoneSize = AdCacheType.BannerCacheType(size = Banner.Size.Phone)
        @JvmField
        val tabletSize = AdCacheType.BannerCacheType(size = Banner.Size.Tablet)
        @JvmField
        val mrecSize = AdCacheType.BannerCacheType(size = Banner.Size.Mrec)
    }
}
