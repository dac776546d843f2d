/*
 * Builds NotificationPayload instances by joining a load result and optional show and report data
 * with the context the factory holds or queries: app details, ad type, user properties, device,
 * consent, stats, session scope and session id. create, build and buildImpression are thin entry
 * points that all end in createPayload. create and build draw a fresh random UUID as the event id,
 * while buildImpression reuses the id it is given and attaches batched events afterwards. Each
 * payload also fixes the load's elapsed time into a copied lifecycle.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.consent.ConsentRepository
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.tracking.batch.BatchEvent
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.LifecycleInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.result.BidDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.DiscardedCachedInstance
import com.drabenex.xmediator.core.infrastructure.providers.PackageInfoProvider
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepository
import java.util.UUID

/**
 * adType and appDetails are fixed per factory, so every payload it builds carries the same type
 * and app details; the other dependencies are queried anew on each createPayload call.
 */
class PayloadFactory(
    private val adType: AdType,
    private val appDetails: AppDetails,
    private val userPropertiesService: UserPropertiesService,
    private val deviceProvider: DeviceProvider,
    private val consentRepository: ConsentRepository,
    private val statsRepository: StatsRepository,
    private val globalStatsReporter: GlobalStatsReporter,
    private val sessionScopeReporter: SessionScopeFactory,
    uuidGenerator: PackageInfoProvider
) {
    /**
     * The winner instance stays null unless bidDetails is passed; build is the variant that fills
     * it from the load result.
     */
    suspend fun create(
        loadResult: LoadResult2,
        showDetails: ShowDetails? = null,
        adOpportunityReport: AdOpportunityReport? = null,
        adSpace: String? = null,
        bidDetails: BidDetails.BidPrice? = null,
        discardedCachedInstances: List<DiscardedCachedInstance>? = null
    ): NotificationPayload {
        val eventId = UUID.randomUUID()
        return createPayload(
            eventId.toString(),
            loadResult,
            showDetails,
            adOpportunityReport,
            adSpace,
            bidDetails,
            discardedCachedInstances
        )
    }

    /**
     * The impression keeps the id its tracker handed out, and carries the pending batched events.
     */
    internal suspend fun buildImpression(
        impressionId: String,
        result: LoadResult2,
        showDetails: ShowDetails,
        opportunityReport: AdOpportunityReport?,
        currentPlacement: String?,
        batchNotifications: List<BatchEvent>?,
    ): NotificationPayload =
        createPayload(impressionId, result, showDetails, opportunityReport, currentPlacement, result.bidPrice(), null)
            .also { it.batchNotifications = batchNotifications }

    /**
     * Works like create but takes the winner instance from result.bidPrice(), and forwards the
     * discarded caches that buildImpression always sends as null.
     */
    suspend fun build(
        result: LoadResult2,
        showDetails: ShowDetails? = null,
        opportunityReport: AdOpportunityReport? = null,
        currentPlacement: String? = null,
        discardedCaches: List<DiscardedCachedInstance>? = null,
    ): NotificationPayload =
        create(result, showDetails, opportunityReport, currentPlacement, result.bidPrice(), discardedCaches)

    suspend fun createPayload(
        eventId: String,
        loadResult: LoadResult2,
        showDetails: ShowDetails?,
        adOpportunityReport: AdOpportunityReport?,
        adSpace: String?,
        bidDetails: BidDetails.BidPrice?,
        discardedCachedInstances: List<DiscardedCachedInstance>?
    ): NotificationPayload {
        val placementId = loadResult.placementId
        // The session id is read from SessionParamsRepository at build time rather than held by
        // the factory.
        val sessionId = SessionParamsRepository.getSessionId()
        val lifecycleInfo = loadResult.lifecycleInfo
        // Use the recorded elapsed time, or measure it from the start time if none was recorded yet
        val totalElapsedTimeMs = lifecycleInfo.elapsedTime
            ?: (lifecycleInfo.timeProvider.currentTimeMillis() - lifecycleInfo.startTime)
        // Rebuilds the lifecycle with the resolved elapsed time as its fourth argument; for
        // example, with no recorded elapsed time, startTime 1000 and currentTimeMillis 1450, the
        // payload carries 450.
        val loadResultLifecycle = lifecycleInfo.let {
            LifecycleInfo(
                it.lifecycleId,
                it.index,
                it.timeProvider,
                totalElapsedTimeMs
            )
        }
        // The payload keeps this copy, while placementId, the stats lookup and waterfallInfo still
        // come from the original loadResult.
        val result = loadResult.copy(
            lifecycleInfo = loadResultLifecycle
        )

        // Each argument that calls a repository or reporter runs once per payload, in the order
        // written, so building two payloads for one event queries stats, device, consent, global
        // stats and session scope twice.
        return NotificationPayload(
            eventId = eventId,
            placementId = placementId,
            sessionId = sessionId,
            appDetails = appDetails,
            loadResult = result,
            stats = statsRepository.getAndClear(loadResult.placementId),
            userProperties = userPropertiesService.userProperties,
            type = adType,
            device = deviceProvider.getDeviceInfo(),
            showDetails = showDetails,
            consent = consentRepository.getConsent(),
            adOpportunityReport = adOpportunityReport,
            globalStatsReport = globalStatsReporter.reportAndClear(),
            adSpace = adSpace,
            winnerInstance = bidDetails,
            sessionScope = sessionScopeReporter.buildSessionScope(),
            discardedCachedInstances = discardedCachedInstances,
            waterfallInfo = loadResult.waterfallInfo
        )
    }
}
