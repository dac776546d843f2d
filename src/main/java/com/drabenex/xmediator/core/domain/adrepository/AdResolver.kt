/*
 * Resolves an ad for one placement in two steps: it first runs a prebid action, then builds an
 * AdRepositoryContext around a waterfall request and executes it. Each resolve call generates a
 * fresh request UUID. The prebid action, tracking notifier, time-measured waterfall and context
 * all share that UUID, so every event of one load carries the same id. The context's Either,
 * holding a LoadFailure or a LoadableResult, is returned unchanged.
 */
package com.drabenex.xmediator.core.domain.adrepository

import android.app.Application
import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.adrepository.entities.AdLoadData
import com.drabenex.xmediator.core.domain.adrepository.entities.toAdCacheType
import com.drabenex.xmediator.core.domain.adrepository.entities.toAdType
import com.drabenex.xmediator.core.domain.adrepository.utils.AdRepositoryLogger
import com.drabenex.xmediator.core.domain.buffer.AdBufferDefaults
import com.drabenex.xmediator.core.domain.buffer.utils.PrebidActionFactory
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.prebid.entities.PrebidBid
import com.drabenex.xmediator.core.domain.tracking.SessionScopeFactory
import com.drabenex.xmediator.core.domain.waterfall.InternalLoadResultFactory
import com.drabenex.xmediator.core.domain.waterfall.AdLifecycleFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.DefaultWaterfallLoadedFactory
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdRequest2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult
import com.drabenex.xmediator.core.infrastructure.providers.PackageInfoProvider
import com.drabenex.xmediator.core.infrastructure.providers.UuidGenerator
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepository
import com.drabenex.xmediator.core.di.XMediatorDependencies
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.domain.context.ActivityProvider
import java.lang.ref.WeakReference
import kotlinx.coroutines.coroutineScope

@Suppress("LongParameterList")
class AdResolver(
    private val application: Application,
    private val bidsFactory: PrebidActionFactory,
    private val resolveWaterfallFactory: AdRepositoryDependencies,
    private val notifyServiceFactory: AdBufferDefaults,
    private val activityProvider: ActivityProvider,
    private val adCacheService: AdCacheService,
    private val adCacheType: AdCacheType,
    private val adLifecycleFactory: AdLifecycleFactory,
) {
    /**
     * Refers to the SessionParamsRepository object itself; the request reads its init settings for
     * the test and verbose flags.
     */
    private val sessionParamsRepository = SessionParamsRepository
    private val uuidGenerator: UuidGenerator = PackageInfoProvider()
    /**
     * Log prefix made of the cache type's string form plus "(ap_resolver)".
     */
    private val apResolverTag = "$adCacheType(ap_resolver)"

    /**
     * Suspends until both the prebid step and the waterfall execution finish.
     */
    suspend fun resolve(adLoadData: AdLoadData): Either<LoadFailure, LoadableResult> {
        // The message lambda is passed to the logger rather than built here.
        AdRepositoryLogger.log(apResolverTag) {
            describeResolve(adLoadData)
        }
        val placementId = adLoadData.placementId
        val customProps = adLoadData.customProperties

        // A new id on every call, so two loads of the same placement are never tied together.
        val requestUUID = uuidGenerator.generate()
        // Created per placement and handed to execute at the end.
        val adCloseTrigger = adLifecycleFactory.create(adLoadData.placementId)

        // Weak reference, so a pending request does not keep the activity alive; the referent may
        // be null or cleared by the time it is read.
        val activityRef = WeakReference(activityProvider.provide())
        val prebidBidsAction = bidsFactory.createPrebidAction(
            placementId = placementId,
            uuid = requestUUID,
            application = application,
            activityReference = activityRef,
            adCacheType = adCacheType
        )

        // coroutineScope waits for the action and any children it launches before the waterfall is
        // built, so the bid is complete when it is used.
        val prebidBid: PrebidBid = coroutineScope {
            prebidBidsAction.execute(this)
        }
        // Derived from the cache type; it is shared by tracking, the request, both cache lookups
        // and the waterfall.
        val adType = adCacheType.toAdType()
        val loadResultNotifier = XMediatorDependencies.createAdTrackingAction(
            placementId = placementId,
            adType = adType,
            uuid = requestUUID
        )
        // Only banner cache types carry a size; for every other type it is null. It then flows
        // into the request, the cache lookups and the waterfall.
        val bannerSize = (adCacheType as? AdCacheType.BannerCacheType)?.size
        // The session cache info is only reported when the toggle is on
        val sessionCacheInfo = if (XMediatorToggles.sendCacheReport) {
            // This can still be null when no instance caching config is set.
            SessionParamsRepository.instanceCachingConfig?.cacheReportConfig
        } else {
            null
        }
        // The request combines session init flags with the dependency bundle. Its cache reporter
        // joins the ad config's report settings, the optional session cache info, the general
        // cache for this type and size, and the instance cache registered for the same pair.
        val adRepositoryContext = AdRepositoryContext(
            placementId = placementId,
            waterfallRequestFactory = AdRequest2(
                placementId = placementId,
                adType = adType,
                adRequestTestMode = sessionParamsRepository.initSettings.test,
                verboseLogs = sessionParamsRepository.initSettings.verbose,
                appDetails = resolveWaterfallFactory.appDetails,
                deviceProvider = resolveWaterfallFactory.deviceProvider,
                userProperties = resolveWaterfallFactory.userPropertiesService,
                appStatusProvider = resolveWaterfallFactory.appStatusProvider,
                bannerSize = bannerSize,
                cmpEnrichedConsentRepository = resolveWaterfallFactory.cmpEnrichedConsentRepository,
                statsReporter = resolveWaterfallFactory.globalStatsReporter,
                sessionScopeFactory = SessionScopeFactory(resolveWaterfallFactory.adCacheServiceFactory),
                cacheReporter = AdRepositoryCacheReporter(
                    SessionParamsRepository.adConfig.cacheReportConfig,
                    sessionCacheInfo,
                    resolveWaterfallFactory.adCacheServiceFactory.getOrCreateCache(adType.toAdCacheType(bannerSize)),
                    XMediatorDependencies.adCacheRegistry.instanceCacheFor(adType, bannerSize)
                ),
                discardedAdCheck = resolveWaterfallFactory.discardedCachedInstancesRepository,
                segmentationSessionService = resolveWaterfallFactory.segmentationSessionService,
                abTestService = resolveWaterfallFactory.abTestService,
            ),
            waterfallRepository = resolveWaterfallFactory.waterfallRepository,
            dispatchers = resolveWaterfallFactory.dispatchers,
            timeProvider = resolveWaterfallFactory.timeProvider,
            statsRepository = resolveWaterfallFactory.statsRepository,
            uuid = requestUUID,
            loadResultNotifier = loadResultNotifier,
            adType = adType,
            instanceResolverFactory = XMediatorDependencies.createTimeMeasuredWaterfall(
                resolveWaterfallFactory.timeProvider,
                requestUUID,
                activityRef,
                adType,
                bannerSize
            ),
            adCacheService = adCacheService,
            waterfallLoadedFactory = DefaultWaterfallLoadedFactory(),
            internalLoadResultFactory = InternalLoadResultFactory(XMediatorDependencies.statsRepository.value),
        )

        // The trigger, bid and custom properties are supplied here rather than at construction, so
        // the context holds only per-request wiring.
        return adRepositoryContext.execute(adCloseTrigger, prebidBid, customProps)
    }

    private companion object {
        private fun describeResolve(adLoadData: AdLoadData): String = "to resolve $adLoadData"
    }
}
