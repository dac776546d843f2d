/*
 * Builds one ad provider per cache type and reuses it on later calls. getAdProvider takes a cache
 * from the cache registry and passes it, along with the resolver factory's parts, into an
 * AdResolver. It wraps that resolver in AdRepository2, then wraps the result in an AdRepository
 * with a cache handler and checker for the same type. While the adProviderRefactor toggle is on, a
 * stub that fails every fetch is returned instead.
 */
package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.adrepository.entities.AdLoadData
import com.drabenex.xmediator.core.domain.adrepository.entities.AdTypeConfig
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepository
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.util.concurrent.ConcurrentHashMap

class AdRepositoryRegistry(
    val coroutineDispatchers: CoroutineDispatchers,
    val adInstanceCacheServiceFactory: AdCacheRegistry,
    val adPlacementResolverFactory: AdResolverFactory
) {
    init {
        // Touches the session params repository object so it is initialized.
        SessionParamsRepository
    }

    /**
     * Keyed by AdCacheType.toString() because the cache type classes compare by identity. A fresh
     * BannerCacheType(Phone) and phoneBannerType both map to "ban-phone" and share one provider.
     */
    val adProviders = ConcurrentHashMap<String, AdRepositoryCallbacks>()

    fun getAdProvider(adCacheType: AdCacheType): AdRepositoryCallbacks {
        // Checked on every call. The stub is new each time and never stored, so no provider is
        // cached while the toggle is on.
        if (XMediatorToggles.adProviderRefactor) return DisabledAdProvider()

        return adProviders[adCacheType.toString()]
            ?: run {
                val cache = adInstanceCacheServiceFactory.getOrCreateCache(adCacheType)
                val adRepository = adPlacementResolverFactory.let { factory ->
                    val adPlacementResolver = AdResolver(
                        factory.application,
                        factory.bidsFactory,
                        factory.resolveWaterfallFactory,
                        factory.notifyServiceFactory,
                        factory.activityProvider,
                        factory.adCacheServiceFactory.getOrCreateCache(adCacheType),
                        adCacheType,
                        factory.adLifecycleFactory
                    )

                    AdRepository2(
                        adCacheType,
                        cache,
                        adPlacementResolver,
                        AdCacheFactory(cache, adCacheType),
                        coroutineDispatchers
                    )
                }
                val adProvider = AdRepository(
                    coroutineDispatchers,
                    cache,
                    adRepository,
                    AdCacheHandler(cache, adCacheType),
                    AdCacheChecker(adCacheType),
                    adCacheType
                )
                // Two threads can both miss and build providers. putIfAbsent keeps whichever was
                // stored first and both callers get it, and the other build is dropped.
                adProviders.putIfAbsent(adCacheType.toString(), adProvider) ?: adProvider
            }
    }

    inner class DisabledAdProvider : AdRepositoryCallbacks {
        override fun startFiller(adTypeConfig: AdTypeConfig) {}

        override suspend fun fetchAd(adLoadData: AdLoadData): Either<LoadFailure, LoadableResult> =
            Either.Error(LoadFailure.CacheError)

        override fun logMessage(placementId: String) {}
    }
}
