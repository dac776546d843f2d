/*
 * Maps an ad type, plus the banner size for banners, to a cache type key and looks up that key's
 * caching entry, next to an optional report configuration.
 */
package com.drabenex.xmediator.core.domain.cache

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.adrepository.entities.CacheReportConfig
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

data class InstanceCachingConfig(
    val cacheReportConfig: CacheReportConfig?,
    val configurations: Map<AdCacheType, ConfigurationEntry>
) {
    fun getConfiguration(adType: AdType, size: Banner.Size?): ConfigurationEntry? {
        val cacheType = when (adType) {
            AdType.INTERSTITIAL -> AdCacheType.interstitialType
            AdType.REWARDED -> AdCacheType.rewardedType
            // Banner size picks the key, and any other size, including null, falls back to the
            // phone banner type.
            AdType.BANNER -> when (size) {
                Banner.Size.Mrec -> AdCacheType.mrecBannerType
                Banner.Size.Tablet -> AdCacheType.tabletBannerType
                else -> AdCacheType.phoneBannerType
            }

        }
        return configurations[cacheType]
    }
}
