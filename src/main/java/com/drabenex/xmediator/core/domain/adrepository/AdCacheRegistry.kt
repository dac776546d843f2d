/*
 * Keeps one AdCacheService per ad cache type for the whole process, keyed by the type's string
 * form. Each type maps onto one of five fixed result caches. Any types that map to the same cache
 * share it. Each is wrapped in a service whose capacity comes from the session's ad configuration.
 */
package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.cache.ResultCache
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdClosedResult
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepository
import java.util.concurrent.ConcurrentHashMap

object AdCacheRegistry {

    private val interstitialCache = ResultCache<AdClosedResult>("Interstitial")
    private val rewardedCache = ResultCache<AdClosedResult>("Rewarded")
    private val bannerPhoneCache = ResultCache<AdClosedResult>("BannerPhone")
    private val bannerTabletCache = ResultCache<AdClosedResult>("BannerTablet")
    private val bannerMrecCache = ResultCache<AdClosedResult>("BannerMrec")

    /**
     * Keys are AdCacheType.toString(), so types with equal string forms resolve to the same
     * service.
     */
    private val cachesByKey = ConcurrentHashMap<String, AdCacheService>()

    fun getOrCreateCache(adCacheType: AdCacheType): AdCacheService {
        // A cached service is returned at once, and later changes to the configured max do not
        // resize it.
        cachesByKey[adCacheType.toString()]?.let { return it }
        val cache = when (adCacheType) {
            is AdCacheType.BannerCacheType -> when (adCacheType.size) {
                // Banner sizes other than Mrec and Tablet fall through to bannerPhoneCache.
                Banner.Size.Mrec -> bannerMrecCache
                Banner.Size.Tablet -> bannerTabletCache
                else -> bannerPhoneCache
            }
            is AdCacheType.FullscreenCacheType -> when (adCacheType.subtype) {
                AdCacheType.FullscreenSubtype.InterstitialSubtype -> interstitialCache
                AdCacheType.FullscreenSubtype.RewardedSubtype -> rewardedCache
            }
        }
        val adCacheTypeString = adCacheType.toString()
        // Falls back to a size of 10 when no configuration exists for this ad type.
        val size = SessionParamsRepository.adConfig.adTypeConfigs
            .firstOrNull { it.adCacheType.toString() == adCacheTypeString }
            ?.cacheConfiguration?.max ?: 10
        val service = DefaultAdCacheService(cache, size, adCacheType)
        // If two threads both miss the lookup, putIfAbsent keeps the first service stored and
        // returns it. The other thread's newly built service is dropped, so every caller gets the
        // same instance.
        return cachesByKey.putIfAbsent(adCacheType.toString(), service) ?: service
    }
}
