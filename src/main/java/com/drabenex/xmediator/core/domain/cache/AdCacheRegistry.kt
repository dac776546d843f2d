/*
 * Picks the caches backing a mediation buffer for an ad type and, for banners, a size. Each
 * combination maps to one result cache and one config cache held in the companion object. When the
 * session's instance-caching configuration has an entry for the type and size, a
 * WaterfallInstanceCache is built over the matching config cache with that entry's instance limit;
 * otherwise the shared instance caching service is used. createBuffer wraps that choice together
 * with the result cache, while instanceCacheFor returns the choice alone.
 */
package com.drabenex.xmediator.core.domain.cache

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.di.XMediatorDependencies
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdClosedResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CacheEntry
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCache
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepository

class AdCacheRegistry(
    instanceCachingConfigurationProvider: InMemoryCacheStore
) {
    /**
     * Held in the companion, so every registry instance shares these ten caches and a given type
     * and size always resolve to the same cache object.
     */
    companion object {
        private val interstitialCache = ResultCache<AdClosedResult>("Interstitial")
        private val rewardedCache = ResultCache<AdClosedResult>("Rewarded")
        private val bannerPhoneCache = ResultCache<AdClosedResult>("BannerPhone")
        private val bannerTabletCache = ResultCache<AdClosedResult>("BannerTablet")
        private val bannerMrecCache = ResultCache<AdClosedResult>("BannerMrec")

        private val interstitialConfigCache = ResultCache<CacheEntry>("Interstitial_Config")
        private val rewardedConfigCache = ResultCache<CacheEntry>("Rewarded_Config")
        private val bannerPhoneConfigCache = ResultCache<CacheEntry>("BannerPhone_Config")
        private val bannerTabletConfigCache = ResultCache<CacheEntry>("BannerTablet_Config")
        private val bannerMrecConfigCache = ResultCache<CacheEntry>("BannerMrec_Config")

        /**
         * Maps a type and size to its config cache with the same rules createBuffer uses for
         * result caches.
         */
        private fun configCacheFor(type: AdType, size: Banner.Size?): ResultCache<CacheEntry> {
            return when (type) {
                AdType.INTERSTITIAL -> interstitialConfigCache
                AdType.REWARDED -> rewardedConfigCache
                AdType.BANNER -> {
                    // Any banner size other than Mrec or Tablet, including a null size, falls to
                    // the phone cache.
                    if (size == Banner.Size.Mrec) {
                        bannerMrecConfigCache
                    } else if (size == Banner.Size.Tablet) {
                        bannerTabletConfigCache
                    } else {
                        bannerPhoneConfigCache
                    }
                }
            }
        }
    }


    fun createBuffer(adType: AdType, size: Banner.Size?): InstanceCacheDecorator {
        // Read on every call, so a change in the session parameters applies to the next buffer
        // built; a missing configuration object and a missing entry both lead to the shared
        // service.
        val config = SessionParamsRepository.instanceCachingConfig?.getConfiguration(adType, size)

        val instanceCache = if (config == null) {
            XMediatorDependencies.instanceCachingService.value
        } else {

            // The config cache is shared across calls, so successive WaterfallInstanceCache
            // objects for one type and size work over the same entries, limited by maxInstances.
            WaterfallInstanceCache(
                configCacheFor(adType, size),
                XMediatorDependencies.instanceCaching.value,
                config.maxInstances
            )
        }

        // Same type and size mapping as configCacheFor, but over the result caches; a null banner
        // size again lands on the phone cache.
        val cache = when (adType) {
            AdType.INTERSTITIAL -> interstitialCache
            AdType.REWARDED -> rewardedCache
            AdType.BANNER -> {
                if (size == Banner.Size.Mrec) {
                    bannerMrecCache
                } else if (size == Banner.Size.Tablet) {
                    bannerTabletCache
                } else {
                    bannerPhoneCache
                }
            }
        }

        return InstanceCacheDecorator(cache, instanceCache)
    }

    /**
     * Makes the same configuration-based choice as createBuffer but returns the instance cache
     * without the result cache pairing.
     */
    fun instanceCacheFor(adType: AdType, size: Banner.Size?): InstanceCache {
        val instanceCacheConfig =
            SessionParamsRepository.instanceCachingConfig?.getConfiguration(adType, size)

        return if (instanceCacheConfig == null) {
            XMediatorDependencies.instanceCachingService.value
        } else {

            WaterfallInstanceCache(
                configCacheFor(adType, size),
                XMediatorDependencies.instanceCaching.value,
                instanceCacheConfig.maxInstances
            )
        }
    }
}
