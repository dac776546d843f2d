/*
 * Maps request ad types to cache types and back.
 */
package com.drabenex.xmediator.core.domain.adrepository.entities

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * Builds new instances rather than returning the companion ones, so results match those only by
 * subtype, size or toString key.
 */
fun AdType.toAdCacheType(size: Banner.Size?): AdCacheType = when (this) {
    AdType.INTERSTITIAL -> AdCacheType.FullscreenCacheType(AdCacheType.FullscreenSubtype.InterstitialSubtype)
    AdType.REWARDED -> AdCacheType.FullscreenCacheType(AdCacheType.FullscreenSubtype.RewardedSubtype)
    AdType.BANNER -> when (size) {
        Banner.Size.Mrec -> AdCacheType.BannerCacheType(Banner.Size.Mrec)
        Banner.Size.Phone -> AdCacheType.BannerCacheType(Banner.Size.Phone)
        Banner.Size.Tablet -> AdCacheType.BannerCacheType(Banner.Size.Tablet)
        // A banner without a size is treated as a phone banner.
        null -> AdCacheType.BannerCacheType(Banner.Size.Phone)
    }
}

/**
 * Banner size is dropped, so Mrec, Phone and Tablet caches all map back to BANNER.
 */
fun AdCacheType.toAdType(): AdType = when (this) {
    is AdCacheType.BannerCacheType -> AdType.BANNER
    is AdCacheType.FullscreenCacheType -> when (subtype) {
        AdCacheType.FullscreenSubtype.InterstitialSubtype -> AdType.INTERSTITIAL
        AdCacheType.FullscreenSubtype.RewardedSubtype -> AdType.REWARDED
    }
}
