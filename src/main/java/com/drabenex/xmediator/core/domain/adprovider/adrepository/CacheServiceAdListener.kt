/*
 * Listener that adds every fetched ad to the cache service it was given and logs the result of
 * that add. The log line is labelled with the ad's cache type.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adrepository.AdCacheService
import com.drabenex.xmediator.core.domain.adrepository.entities.toAdCacheType
import com.drabenex.xmediator.core.domain.adrepository.utils.adRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdClosedResult
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class CacheServiceAdListener(
    private val adCacheService: AdCacheService
) : AdFetchListener {
    override fun onFetched(cacheableAd: AdClosedResult) {
        // The value returned by add is only logged and does not change what happens next.
        val added = adCacheService.add(cacheableAd)
        XMediatorLogger.info(
            Category.adRepository
        ) {
            "${cacheableAd.outcome.loadResult.adType.toAdCacheType(null)} " +
                    "Added instance on cache: $added, instance = $cacheableAd"
        }
    }
}
