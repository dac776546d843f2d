/*
 * Acts as a LoadableResult whose loadable starts as a placeholder EmbeddableBannerAdapter, paired
 * with the given load result. getAlternateLoadable swaps in the next ad consumed from the cache
 * service. attachLoadable ignores its arguments.
 */
package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.domain.adrepository.utils.adRepository
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

class CachedLoadResult(
    private val cacheService: AdCacheService,
    private var internalLoadResult: LoadResult2
) : LoadableResult {

    /**
     * Placeholder until a cached ad is consumed; its view reads return null.
     */
    private var adapter: Loadable = EmbeddableBannerAdapter()

    override fun getLoadable() = adapter

    override fun getResult(): LoadResult2 = internalLoadResult

    override fun getAlternateLoadable(): Loadable {
        // Takes the next cached ad, keeping the current one when the cache is empty
        val cacheConsumed = cacheService.consumeCached()

        if (cacheConsumed != null) {
            // The loadable and its result are replaced together, so getLoadable and getResult keep
            // describing the same ad.
            val (loadable, loadResult) = cacheConsumed.outcome
            adapter = loadable
            internalLoadResult = loadResult
        } else {
            // On an empty cache, the previous adapter, possibly still the placeholder, is
            // returned.
            XMediatorLogger.warning(Category.adRepository) { emptyCacheMessage }
        }

        return adapter
    }

    override fun attachLoadable(loadable: Loadable, loadResult: LoadResult2) {
    }

    private companion object {
        val emptyCacheMessage = "ban(adPromise) Cache is empty when consuming"
    }
}
