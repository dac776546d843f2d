/*
 * Assembles request bodies for the waterfall back end and wraps each one in a WaterfallFetch. Both
 * create overloads gather the same shared pieces through the private helpers: app and SDK details,
 * device, user properties, CMP-enriched consent, session scope and the placement's cache state.
 * Some helpers change shared state. When its toggle is on, lifetimeScope drains the stats
 * reporter, and the result request empties the instance store. So each create call consumes what
 * it reports, and two calls in a row do not send the same first eCPMs or discarded instances.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.adrepository.AdCacheReader
import com.drabenex.xmediator.core.domain.consent.ConsentRepository
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.prebid.entities.PrebidBid
import com.drabenex.xmediator.core.domain.segmentation.stats.StatsTracker
import com.drabenex.xmediator.core.domain.segmentation.stats.snapshot
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReporter
import com.drabenex.xmediator.core.domain.tracking.SessionScopeFactory
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.WaterfallFetch
import com.drabenex.xmediator.core.domain.waterfall.entities.LifecycleInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.result.BidDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Phase
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceStore
import com.drabenex.xmediator.core.infrastructure.dto.AppDto
import com.drabenex.xmediator.core.infrastructure.dto.AppStatusDto
import com.drabenex.xmediator.core.infrastructure.dto.CachesStateDTO
import com.drabenex.xmediator.core.infrastructure.dto.ConsentDTO
import com.drabenex.xmediator.core.infrastructure.dto.DebuggingDTO
import com.drabenex.xmediator.core.infrastructure.dto.DeviceDto
import com.drabenex.xmediator.core.infrastructure.dto.DiscardedBidInstance
import com.drabenex.xmediator.core.infrastructure.dto.LifecycleScope
import com.drabenex.xmediator.core.infrastructure.dto.LifetimeScope
import com.drabenex.xmediator.core.infrastructure.dto.NextPhase
import com.drabenex.xmediator.core.infrastructure.dto.PlacementSizeDTO
import com.drabenex.xmediator.core.infrastructure.dto.PrebidDto
import com.drabenex.xmediator.core.infrastructure.dto.SegmentStatsDto.SegmentStatsMapper.toSegmentStatsList
import com.drabenex.xmediator.core.infrastructure.dto.TargetABDTO
import com.drabenex.xmediator.core.infrastructure.dto.UserPropertiesDto
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallInstance
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallRequestDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResultRequestDTO
import com.drabenex.xmediator.core.infrastructure.dto.notification.SessionScopeDto
import com.drabenex.xmediator.core.infrastructure.dto.toSdkVersionDto
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService

/**
 * Builds the waterfall requests of one placement: the first request of a lifecycle (with the
 * prebid bids) and the request of a next phase (with the results of the phase before). The
 * first-eCPM stats (lts) and the session stats (tfs) are sent only while their toggles are on;
 * discarded cached instances are sent once and then cleared.
 */
@Suppress("LongParameterList")
internal class AdRequest2(
    private val placementId: String,
    private val adType: AdType,
    private val adRequestTestMode: Boolean,
    private val verboseLogs: Boolean,
    private val appDetails: AppDetails,
    private val deviceProvider: DeviceProvider,
    private val userProperties: UserPropertiesService,
    private val appStatusProvider: AppStatusProvider,
    private val bannerSize: Banner.Size?,
    private val cmpEnrichedConsentRepository: ConsentRepository,
    private val statsReporter: GlobalStatsReporter,
    private val sessionScopeFactory: SessionScopeFactory,
    private val cacheReporter: AdCacheReader,
    private val discardedAdCheck: InstanceStore,
    private val segmentationSessionService: StatsTracker,
    private val abTestService: ABTestService,
) {

    /**
     * Builds the opening request of a lifecycle. A null prebid sends an empty prebids list, and
     * null backendParams send an empty stats map. The lifecycle index and elapsed time go into the
     * lifecycle scope, with elapsed time staying null until it is set.
     */
    suspend fun create(
        lifecycleInfo: LifecycleInfo,
        prebidRequest: PrebidBid?,
        customProperties: CustomProperties,
        backendParams: Map<String, Any>?,
    ): WaterfallFetch<WaterfallRequestDTO> {
        // Read once per request; only cleanInstall and sessionCount are forwarded.
        val appStatus = appStatusProvider.getAppStatus()
        // placementSize is null when no banner size was given. The session id is read from the
        // shared session params repository, so the body carries the id that is current when it is
        // built.
        val body = WaterfallRequestDTO(
            sessionId = SessionParamsRepository.getSessionId(),
            app = appDto(),
            sdk = appDetails.toSdkVersionDto(),
            placementId = placementId,
            lifecycleId = lifecycleInfo.lifecycleId,
            type = adType.value,
            test = adRequestTestMode,
            verbose = verboseLogs,
            stats = backendParams.orEmpty(),
            prebids = prebidRequest?.bids.orEmpty().map {
                // Each bid keeps its network, params and notify params. The eCPM widens from Float
                // to Double (2.5f becomes 2.5), and a missing eCPM or bid type stays null.
                PrebidDto(it.network, it.ecpm?.toDouble(), it.bidType?.value, it.params, it.notifyParams)
            },
            device = deviceDto(),
            appStatus = AppStatusDto(appStatus.cleanInstall, appStatus.sessionCount),
            placementSize = bannerSize?.let { PlacementSizeDTO(it.width, it.height) },
            userProperties = userPropertiesDto(),
            customProperties = customProperties.all,
            consentInformation = ConsentDTO.from(cmpEnrichedConsentRepository.getConsent()),
            lifetimeScopeDto = lifetimeScope(),
            lifecycleScopeDto = LifecycleScope(lifecycleInfo.index, lifecycleInfo.elapsedTime),
            sessionScopeDto = SessionScopeDto.fromSession(sessionScopeFactory.buildSessionScope()),
            cachesState = CachesStateDTO.CachesStateMapper.from(cacheReporter.getCachedAd(placementId)),
            sessionStatsReportTimeSeries = timeSeries(),
            debugging = debugging(),
        )
        // The fetch carries the same placement, ad type and lifecycle info as the body.
        return WaterfallFetch(body, placementId, adType, lifecycleInfo)
    }

    /**
     * Builds the next-phase request from a finished run. It sends every instance result in
     * waterfall order, the winner if any, the run's notify params (empty when null) and the name
     * of the given phase.
     */
    suspend fun create(
        loadResult: LoadResult2,
        phase: Phase,
        prebid: PrebidBid,
        customProperties: CustomProperties,
        stats: Map<String, Any?>,
    ): WaterfallFetch<WaterfallResultRequestDTO> {
        // The lifecycle comes from the load result, so the id and scope sent match the run being
        // reported.
        val lifecycleInfo = loadResult.lifecycleInfo
        // The store must be read before it is cleared, or the list would be lost. Each call hands
        // its instances to this request and leaves the store empty for the next one.
        val discarded = discardedAdCheck.getInstances()
        discardedAdCheck.setInstances(ArrayList())
        // extraInstances is always empty. extraInstanceType uses the secondary mode and falls back
        // to the main one, so main FAST with no secondary sends fast for both types. A null or
        // empty discarded list is sent as null, and each discarded instance carries its loss eCPM
        // as a Double.
        val body = WaterfallResultRequestDTO(
            sessionId = SessionParamsRepository.getSessionId(),
            appInfo = appDto(),
            sdkInfo = appDetails.toSdkVersionDto(),
            placementId = placementId,
            lifecycleId = lifecycleInfo.lifecycleId,
            waterfallId = loadResult.waterfallId,
            test = adRequestTestMode,
            verbose = verboseLogs,
            waterfall = loadResult.instanceResults.map { it.toWaterfallInstance() },
            winningInstance = loadResult.winningResult?.toWaterfallInstance(),
            customEventProperties = customProperties.all,
            userProperties = userPropertiesDto(),
            type = adType.value,
            device = deviceDto(),
            stats = stats,
            notifyParams = loadResult.notifyParams.orEmpty(),
            extraInstances = emptyList(),
            extraInstanceType = (loadResult.secondaryResolutionMode ?: loadResult.mainResolutionMode).value,
            waterfallResultType = loadResult.mainResolutionMode.value,
            consentInformation = ConsentDTO.from(cmpEnrichedConsentRepository.getConsent()),
            lifecycleScope = LifecycleScope(lifecycleInfo.index, lifecycleInfo.elapsedTime),
            lifetimeScope = lifetimeScope(),
            nextPhase = NextPhase(phase.name),
            discardedCachedInstances = discarded?.takeIf { it.isNotEmpty() }?.map { DiscardedBidInstance(it.id, it.lossEcpm.toDouble()) },
            sessionScopeDto = SessionScopeDto.fromSession(sessionScopeFactory.buildSessionScope()),
            cachesState = CachesStateDTO.CachesStateMapper.from(cacheReporter.getCachedAd(placementId)),
            waterfallInfo = loadResult.waterfallInfo,
            sessionStatsReportTimeSeries = timeSeries(),
        )
        return WaterfallFetch(body, placementId, adType, lifecycleInfo)
    }

    private fun appDto() = AppDto(appDetails.appKey, appDetails.platform, appDetails.bundleId, appDetails.appVersion)

    /**
     * The provider is asked on each call; only OS version, manufacturer, model and language are
     * sent.
     */
    private fun deviceDto() = deviceProvider.getDeviceInfo().let { DeviceDto(it.osVersion, it.manufacturer, it.model, it.language) }

    /**
     * Sends the user id and the user's custom properties map.
     */
    private fun userPropertiesDto() = userProperties.userProperties.let { UserPropertiesDto(it.userId, it.customProperties.all) }

    /**
     * With the toggle on, reportAndClear returns the first eCPMs gathered since the last report
     * and empties the reporter, so each one goes out with a single request. Keys become their
     * value and eCPMs become Doubles. With the toggle off, the result is null and the reporter is
     * not touched.
     */
    private suspend fun lifetimeScope(): LifetimeScope? =
        if (XMediatorToggles.isStatsFirstEcpmsEnabled) {
            LifetimeScope(statsReporter.reportAndClear().firstEcpms.entries.associate { it.key.value to it.value.ecpm.toDouble() })
        } else {
            null
        }

    /**
     * Null when the toggle is off; otherwise the segmentation session stats snapshot as a segment
     * stats list.
     */
    private fun timeSeries() =
        if (XMediatorToggles.isSegmentationSessionStatsEnabled) segmentationSessionService.snapshot.toSegmentStatsList() else null

    /**
     * Sent only with the opening request. Null when the A/B test service has no debugging info;
     * otherwise each targeted test gives its id and group, and the excluded entries are passed
     * through.
     */
    private fun debugging() = abTestService.getDebugging()?.let { debugging ->
        DebuggingDTO(debugging.targetedABs.map { TargetABDTO(it.id, it.group) }, debugging.excludeEps)
    }

    /**
     * Maps each result to the back end's instance form with status success, failure or unresolved.
     * Success reports the bid eCPM and failure the configured eCPM. Loading time goes in whole
     * milliseconds (1.2 s becomes 1200), and an unresolved instance has neither time nor error.
     */
    private fun BidDetails.toWaterfallInstance() = when (this) {
        is BidDetails.BidPrice -> WaterfallInstance(
            instanceResolution.id, instanceResolution.network, ecpm?.toDouble(), "success", loadingTime.inWholeMilliseconds, error?.message,
        )
        is BidDetails.FailedInstanceResult -> WaterfallInstance(
            instanceResolution.id, instanceResolution.network, instanceResolution.ecpm?.toDouble(), "failure",
            loadingTime.inWholeMilliseconds, error.message,
        )
        is BidDetails.Unresolved -> WaterfallInstance(
            instanceResolution.id, instanceResolution.network, instanceResolution.ecpm?.toDouble(), "unresolved", null, null,
        )
    }
}
