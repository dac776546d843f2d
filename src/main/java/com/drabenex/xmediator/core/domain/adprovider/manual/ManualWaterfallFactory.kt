/*
 * Builds one WaterfallLoader per createAd call, wiring a single ad request for a placement. Each
 * call reads the session's test and verbose settings, makes a fresh SessionScopeFactory and
 * assembles an AdRequest2 from the injected services. It also asks XMediatorDependencies for a
 * time-measured waterfall and for a stats source for the result factory. The loader then receives
 * the request together with the shared repository, dispatchers and clock, plus the caller's uuid,
 * activity reference and tracking action. No state is kept between calls besides the injected
 * collaborators.
 */
package com.drabenex.xmediator.core.domain.adprovider.manual

import android.app.Activity
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.di.XMediatorDependencies
import com.drabenex.xmediator.core.domain.adprovider.adrepository.NoOpCacheableAdListener
import com.drabenex.xmediator.core.domain.adprovider.waterfall.AdProviderFactory
import com.drabenex.xmediator.core.domain.adprovider.waterfall.WaterfallLoader
import com.drabenex.xmediator.core.domain.adrepository.AdCacheRegistry
import com.drabenex.xmediator.core.domain.adrepository.NoOpCacheReporter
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
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepository
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService
import java.lang.ref.WeakReference

internal class ManualWaterfallFactory(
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
    private val abTestService: ABTestService,
) : AdProviderFactory {
    /**
     * A singleton object, not a constructor dependency. Its initSettings are read on every
     * createAd call, so the flags reflect the settings at request time rather than at factory
     * creation.
     */
    private val sessionParams = SessionParamsRepository

    override fun createAd(
        placementId: String,
        uuid: String,
        weakReference: WeakReference<Activity?>,
        loadResultNotifier: AdTrackingAction,
        size: Banner.Size?,
        adType: AdType,
    ): WaterfallLoader {
        val test = sessionParams.initSettings.test
        val verbose = sessionParams.initSettings.verbose
        // Created anew on each call around the shared AdCacheRegistry, so no SessionScopeFactory
        // instance is reused between requests.
        val sessionScopeFactory = SessionScopeFactory(adCacheServiceFactory)
        // Cache reporting is switched off for these loads by passing NoOpCacheReporter. Every
        // other value comes from the constructor or from the arguments of this call.
        val adRequest = AdRequest2(
            placementId = placementId,
            adType = adType,
            test = test,
            verbose = verbose,
            appDetails = appDetails,
            deviceProvider = deviceProvider,
            userPropertiesService = userPropertiesService,
            appStatusProvider = appStatusProvider,
            size = size,
            consentProvider = cmpEnrichedConsentRepository,
            globalStatsReporter = globalStatsReporter,
            sessionScopeFactory = sessionScopeFactory,
            cacheReporter = NoOpCacheReporter,
            instanceStore = discardedCachedInstancesRepository,
            statsTracker = segmentationSessionService,
            abTesting = abTestService,
        )
        // The cache type is derived from both the ad type and the banner size, and the caller's
        // uuid becomes the session id of the measured waterfall.
        val timeMeasuredWaterfall = XMediatorDependencies.createTimeMeasuredWaterfall(
            timeProvider = timeProvider,
            sessionUid = uuid,
            adActivityRef = weakReference,
            adType = adType.toAdCacheType(size),
            sizeType = size,
        )

        // The result factory reads the global statsRepository from XMediatorDependencies, not the
        // statsRepository injected into this factory and handed to the loader.
        val exclusionProvider = XMediatorDependencies.statsRepository
        val resultFactory = InternalLoadResultFactory(statsRepository = exclusionProvider)

        // Arguments are positional, so their order must match the WaterfallLoader constructor. The
        // listener is NoOpCacheableAdListener, so this loader reports nothing to a cacheable-ad
        // listener.
        return WaterfallLoader(
            placementId,
            adRequest,
            waterfallRepository,
            dispatchers,
            timeProvider,
            statsRepository,
            uuid,
            loadResultNotifier,
            adType,
            timeMeasuredWaterfall,
            resultFactory,
            false,
            NoOpCacheableAdListener,
        )
    }
}
