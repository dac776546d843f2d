/*
 * Wraps an AdCacheService so that a cached ad can be handed out either as a CachedLoadResult or as
 * an AdPromiseFullscreen. Each of the two paths asks the service for its cached entry, logs the
 * hit lazily under an empty tag, and returns null when nothing is cached.
 */
package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.adrepository.utils.AdRepositoryLogger
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdClosedResult

internal class AdCacheHandler(
        private val cacheService: AdCacheService,
        val adCacheType: AdCacheType
    ) {

    fun createLoadable(): CachedLoadResult? {
        val cache = cacheService.findCached()

        AdRepositoryLogger.log("") {
            describeCacheHit(cache)
        }

        return cache?.let {
            CachedLoadResult(cacheService, cache.loadResult)
        }
    }

    /**
     * Builds an AdPromiseFullscreen that receives onCacheChange. The log runs before the null
     * check, so on a miss it prints null for the resolution.
     */
    fun createChangeListener(onCacheChange: (AdClosedResult) -> Unit) =
        cacheService.findCached().also { cache ->

            AdRepositoryLogger.log("") {
                describeCacheHitLog(cache)
            }
        }?.let { cache ->
            AdPromiseFullscreen(cacheService, cache.loadResult, onCacheChange)
        }

    private companion object {
        private fun describeCacheHit(cache: AdClosedResult.Cached?): String =
            "onCacheChange: cache hit with ${cache?.loadResult?.bidPrice?.instanceResolution}"

        private fun describeCacheHitLog(cache: AdClosedResult.Cached?): String =
            "onCacheChange: cache hit with ${cache?.loadResult?.bidPrice?.instanceResolution}"
    }
}
