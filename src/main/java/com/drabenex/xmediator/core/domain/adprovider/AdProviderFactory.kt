/*
 * Picks the AdProvider that serves one cache type and placement. While the adProviderRefactor
 * toggle is off, every caller gets a provider whose requests always fail with CacheError.
 * Otherwise the cache type and placement decide between a provider backed by a shared ad
 * repository and a waterfall provider. The waterfall provider's AdResolver is built from the
 * manual dependencies and given DisabledAdCacheService, so no cache service takes part in that
 * resolution.
 */
package com.drabenex.xmediator.core.domain.adprovider

import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdRepositoryRegistry
import com.drabenex.xmediator.core.domain.adprovider.manual.ManualAdProviderDependencies
import com.drabenex.xmediator.core.domain.adrepository.AdResolver
import com.drabenex.xmediator.core.domain.adrepository.DisabledAdCacheService
import com.drabenex.xmediator.core.domain.adrepository.AdCacheChecker
import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.adrepository.entities.AdLoadData
import com.drabenex.xmediator.core.domain.adrepository.entities.toAdType
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class AdProviderFactory(
    private val adRepositoryServiceFactory: AdRepositoryRegistry,
    private val adPlacementResolverFactory: ManualAdProviderDependencies,
    private val coroutineDispatchers: CoroutineDispatchers
) {

    fun createProvider(adCacheType: AdCacheType, placementId: String): AdProvider {
        if (!XMediatorToggles.adProviderRefactor)
            return UnavailableAdProvider()
        else {
            // A banner with adRepositoryBannerEnabled off gets the waterfall provider whatever the
            // cache check says. A non-banner placement that AdCacheChecker does not report as
            // cached also gets the waterfall provider.
            val repositoryEnabled =
                if (adCacheType.toAdType() == AdType.BANNER) {
                    XMediatorToggles.adRepositoryBannerEnabled
                } else {
                    true
                } && AdCacheChecker(adCacheType).isPlacementCached(placementId)

            return if (repositoryEnabled) {
                // The repository comes from the registry keyed by cache type through getOrCreate,
                // not built here.
                RepositoryAdProvider(
                    adRepositoryServiceFactory.getOrCreate(adCacheType),
                    adCacheType,
                    coroutineDispatchers
                )
            } else {
                // Each call builds a new AdResolver. Of its dependencies, only the cache service
                // and the cache type are not taken from the manual dependencies.
                WaterfallAdProvider(
                    AdResolver(
                        adPlacementResolverFactory.application,
                        adPlacementResolverFactory.bidsFactory,
                        adPlacementResolverFactory.adManualResolveWaterfallFactory,
                        adPlacementResolverFactory.notifyServiceFactory,
                        adPlacementResolverFactory.activityProvider,
                        DisabledAdCacheService,
                        adCacheType,
                        adPlacementResolverFactory.adLifecycleFactory,
                    ),
                    adCacheType
                )
            }
        }
    }

    /**
     * Fallback used while the refactor toggle is off. requestAd never loads anything and returns
     * Either.Error(CacheError), and notifyError has nothing to release.
     */
    private class UnavailableAdProvider : AdProvider {

        override suspend fun requestAd(adLoadData: AdLoadData): Either<LoadFailure, LoadableResult> =
            Either.Error(LoadFailure.CacheError)

        override fun notifyError(placementId: String) {
            // No action needed
        }
    }
}
