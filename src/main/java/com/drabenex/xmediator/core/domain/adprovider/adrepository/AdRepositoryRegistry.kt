/*
 * Keeps one AdRepository2 per ad cache type and builds it on the first request. The build wires
 * the cache for that type into a resolver, a filler repository, the factory imported as
 * FillerContinuation, a cache handler, and the repository itself. Entries are keyed by the cache
 * type's string form, so two cache types with equal toString output share one repository.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adrepository.AdResolver
import com.drabenex.xmediator.core.domain.adrepository.AdCacheHandler
import com.drabenex.xmediator.core.domain.adrepository.AdCacheRegistry
import com.drabenex.xmediator.core.domain.adrepository.AdCacheFactory as FillerContinuation
import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.utils.CoroutineDispatchers

import java.util.concurrent.ConcurrentHashMap

internal class AdRepositoryRegistry(
    private val coroutineDispatchers: CoroutineDispatchers,
    private val adInstanceCacheServiceFactory: AdCacheRegistry,
    private val adRepositoryPlacementResolverFactory: AdRepositoryDependencies
) {
    /**
     * ConcurrentHashMap lets concurrent getOrCreate calls read and insert without extra locking.
     */
    private val repositoriesByCacheType = ConcurrentHashMap<String, AdRepository2>()

    fun getOrCreate(adCacheType: AdCacheType): AdRepository2 {
        // Fast path: an existing repository is returned without touching the cache registry.
        repositoriesByCacheType[adCacheType.toString()]?.let { return it }

        // This one cache object goes to the resolver, the filler, FillerContinuation, the handler
        // and the repository, so they all work on one store.
        val adInstanceCacheService = adInstanceCacheServiceFactory.getOrCreateCache(adCacheType)
        val cacheableAdProvider = AdResolver(
            application = adRepositoryPlacementResolverFactory.application,
            bidsFactory = adRepositoryPlacementResolverFactory.bidsFactory,
            resolveWaterfallFactory = adRepositoryPlacementResolverFactory.adRepositoryResolveWaterfallFactory,
            notifyServiceFactory = adRepositoryPlacementResolverFactory.notifyServiceFactory,
            activityProvider = adRepositoryPlacementResolverFactory.activityProvider,
            adCacheService = adInstanceCacheService,
            adCacheType = adCacheType,
            adLifecycleFactory = adRepositoryPlacementResolverFactory.adLifecycleFactory,
        )

        val adRepository = AdRepository(
            coroutineDispatchers = coroutineDispatchers,
            cacheService = adInstanceCacheService,
            adRepositoryFillerService = FillerAdRepository(
                adCacheType = adCacheType,
                adPlacementResolver = cacheableAdProvider,
                adPlacementProviderFactory = FillerContinuation(
                    adCacheService = adInstanceCacheService,
                    adCacheType = adCacheType
                ),
                coroutineDispatchers = coroutineDispatchers,
                adCacheService = adInstanceCacheService
            ),
            adPromiseFactory = AdCacheHandler(adInstanceCacheService, adCacheType),
            adCacheType = adCacheType
        )
        // Two callers that miss at the same time may both build a repository. putIfAbsent keeps
        // whichever was stored first and returns it, so every caller gets the same instance and
        // the extra one is discarded.
        return repositoriesByCacheType.putIfAbsent(adCacheType.toString(), adRepository) ?: adRepository
    }
}
