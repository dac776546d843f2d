/*
 * Builds a session snapshot of ad cache sizes by querying the registry for five cache types in a
 * fixed order and keeping only the non-empty ones.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.adrepository.AdCacheRegistry
import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType

class SessionScopeFactory(private val adCacheServiceFactory: AdCacheRegistry) {
    fun buildSessionScope(): SessionScope {
        // A LinkedHashMap keeps insertion order, so report entries follow the order of the calls
        // below.
        val cacheStatus = LinkedHashMap<String, CacheStats>()
        putCacheStatus(AdCacheType.interstitialType, cacheStatus)
        putCacheStatus(AdCacheType.rewardedType, cacheStatus)
        putCacheStatus(AdCacheType.phoneBannerType, cacheStatus)
        putCacheStatus(AdCacheType.tabletBannerType, cacheStatus)
        putCacheStatus(AdCacheType.mrecBannerType, cacheStatus)

        return SessionScope(adRepositoryReport = AdRepositoryReport(cacheStatus))
    }

    private fun putCacheStatus(
        cacheType: AdCacheType,
        cacheStatus: LinkedHashMap<String, CacheStats>
    ) {
        // getOrCreateCache can create a cache as a side effect. A size of 0 leaves the type out,
        // so interstitial size 2 with all others 0 gives one entry, keyed by cacheType.toString().
        adCacheServiceFactory.getOrCreateCache(cacheType).size.takeIf { it > 0 }?.let { cacheSize ->
            cacheStatus[cacheType.toString()] = CacheStats(cacheSize)
        }
    }
}
