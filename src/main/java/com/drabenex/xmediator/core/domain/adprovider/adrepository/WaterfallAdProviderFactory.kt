/*
 * Builds a WaterfallLoader for a single ad load. It reads test, verbose and cache settings from
 * the session parameters and looks up the ad cache for the ad type and banner size. Around that
 * cache it assembles an AdRequest2, a time-measured waterfall and a cache-writing listener. Ads
 * the loader hands to the listener go into the same cache that the request's cache reporter
 * observes. Each createAd call builds new request, reporter and listener objects, while the caches
 * come from the shared registry.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.adprovider.waterfall.AdProviderFactory
import com.drabenex.xmediator.core.domain.adprovider.waterfall.WaterfallLoader
import com.drabenex.xmediator.core.domain.adrepository.AdCacheRegistry
import com.drabenex.xmediator.core.domain.adrepository.AdRepositoryCacheReporter
import com.drabenex.xmediator.core.domain.adrepository.entities.toAdCacheType
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.consent.ConsentRepository
import com.drabenex.xmediator.core.domain.segmentation.stats.StatsTracker
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.tracking.AdTrackingAction
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReporter
import com.drabenex.xmediator.core.domain.tracking.SessionScopeFactory
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.InternalLoadResultFactory
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdRequest2
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatusProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceStore
import com.drabenex.xmediator.core.di.XMediatorDependencies
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepository
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService

import java.lang.ref.WeakReference

internal class WaterfallAdProviderFactory(
    private val waterfallRepository: WaterfallRepository,
    private val dispatchers: CoroutineDispatchers,
    private val timeProvider: TimeProvider,
    private val statsRepository: StatsRepository,
    private val appDetails: AppDetails,
    private val deviceProvider: DeviceProvider,
    private val userPropertiesService: UserPropertiesService,
    private val appStatusProvider: AppStatusProvider,
    private val cmpEnrichedConsentRepository: ConsentRepository,
    private val globalStatsReporter: GlobalStatsReporter,
    private val adCacheServiceFactory: AdCacheRegistry,
    private val discardedCachedInstancesRepository: InstanceStore,
    private val segmentationSessionService: StatsTracker,
    private val abTestService: ABTestService
) : AdProviderFactory {

    /**
     * This field holds the SessionParamsRepository object itself, so its values are read on each
     * createAd call rather than fixed at construction.
     */
    private val sessionParamsRepository = SessionParamsRepository

    override fun createAd(
        placementId: String,
        uuid: String,
        weakReference: WeakReference<*>,
        loadResultNotifier: AdTrackingAction,
        bannerSize: Banner.Size?,
        adType: AdType
    ): WaterfallLoader {
        // The test and verbose flags come from the current session params and are copied into the
        // request below.
        val test = sessionParamsRepository.sessionParams.test
        val verbose = sessionParamsRepository.sessionParams.verbose
        // A new scope factory is made on every call, backed by the shared cache registry.
        val sessionScopeFactory = SessionScopeFactory(adCacheServiceFactory)
        // This is read directly from the object, the same one the sessionParamsRepository field
        // refers to.
        val placementConfiguration = SessionParamsRepository.placementConfig.cacheConfig

        // The cache report configuration is only used when cache reporting is enabled
        val reportingEnabled = XMediatorToggles.sendCacheReport
        // The safe call also yields null when instanceCachingConfig is null, so the reporter can
        // get null even with reporting enabled.
        val cacheReportConfig =
            if (reportingEnabled) SessionParamsRepository.instanceCachingConfig?.cacheReportConfig else null

        // The cache type comes from the adType and bannerSize pair. The timed waterfall and the
        // listener below derive the cache type from that same pair again.
        val adCache =
            adCacheServiceFactory.getOrCreateCache(adType.toAdCacheType(bannerSize))

        // The instance cache key is built from the same adType and bannerSize pair, keeping it
        // aligned with the cache above.
        val instanceCache = XMediatorDependencies.cacheKeyFactory.create(adType, bannerSize)

        // The reporter is given both the cache and the key for one ad type and size, along with
        // the placement and report configs.
        val adRepositoryCacheReporter = AdRepositoryCacheReporter(
            placementConfiguration,
            cacheReportConfig,
            adCache,
            instanceCache
        )

        // The request gathers the per-call values and the injected services. bannerSize may be
        // null here, as it may be for non-banner loads.
        val adRequest = AdRequest2(
            placementId = placementId,
            adType = adType,
            test = test,
            verbose = verbose,
            appDetails = appDetails,
            deviceProvider = deviceProvider,
            userPropertiesService = userPropertiesService,
            appStatusProvider = appStatusProvider,
            bannerSize = bannerSize,
            consent = cmpEnrichedConsentRepository,
            globalStatsReporter = globalStatsReporter,
            sessionScopeFactory = sessionScopeFactory,
            adRepositoryCacheReporter = adRepositoryCacheReporter,
            discardedCachedInstancesRepository = discardedCachedInstancesRepository,
            segmentationSessionService = segmentationSessionService,
            abTestService = abTestService
        )

        // uuid serves as the session id here and is passed to the loader as well. The weak
        // reference is passed in as the timeout check.
        val timeMeasuredWaterfall = XMediatorDependencies.createTimeMeasuredWaterfall(
            timeProvider = timeProvider,
            sessionId = uuid,
            timeoutCheck = weakReference,
            adCacheType = adType.toAdCacheType(bannerSize),
            bannerSize = bannerSize
        )

        // This reads the statsRepository value held by XMediatorDependencies, not the injected
        // statsRepository, which is passed to the loader separately.
        val internalLoadResultFactory = InternalLoadResultFactory(XMediatorDependencies.statsRepository.value)
        // The listener asks the registry again for the cache of this ad type and size. It is what
        // stores the ads the loader fetches.
        val listener = CacheServiceAdListener(
            adCacheServiceFactory.getOrCreateCache(adType.toAdCacheType(bannerSize))
        )

        // adRepositoryPreloadStrategy is hard-coded to true for every loader this factory creates.
        return WaterfallLoader(
            placementId = placementId,
            adRequest = adRequest,
            waterfallRepository = waterfallRepository,
            dispatchers = dispatchers,
            timeProvider = timeProvider,
            statsRepository = statsRepository,
            sessionId = uuid,
            loadResultNotifier = loadResultNotifier,
            adType = adType,
            timeMeasuredWaterfall = timeMeasuredWaterfall,
            internalLoadResultFactory = internalLoadResultFactory,
            adRepositoryPreloadStrategy = true,
            listener = listener
        )
    }
}
