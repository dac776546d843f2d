package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.cache.InstanceCachingConfig
import com.google.gson.annotations.SerializedName

/**
 * The sbic block: one cache size per ad type, under the keys the ad repository config uses, and
 * an optional cache report config.
 */
internal data class InstanceCachingConfigDto(
    @SerializedName("ban") private val banner: InstanceCachingServiceConfigDTO?,
    @SerializedName("ban_t") private val bannerTablet: InstanceCachingServiceConfigDTO?,
    @SerializedName("ban_m") private val bannerMrec: InstanceCachingServiceConfigDTO?,
    @SerializedName("itt") private val interstitial: InstanceCachingServiceConfigDTO?,
    @SerializedName("rew") private val rewarded: InstanceCachingServiceConfigDTO?,
    @SerializedName("cre") private val cacheReportConfig: CacheReportConfigDTO?,
) {
    /**
     * Ad types absent from the block have no entry.
     */
    fun toDomain() = InstanceCachingConfig(
        cacheReportConfig?.toDomain(),
        buildMap {
            banner?.let { put(AdCacheType.phoneBannerType, it.toDomain()) }
            bannerTablet?.let { put(AdCacheType.tabletBannerType, it.toDomain()) }
            bannerMrec?.let { put(AdCacheType.mrecBannerType, it.toDomain()) }
            interstitial?.let { put(AdCacheType.interstitialType, it.toDomain()) }
            rewarded?.let { put(AdCacheType.rewardedType, it.toDomain()) }
        }
    )
}
