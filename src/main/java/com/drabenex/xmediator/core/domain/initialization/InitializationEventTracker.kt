/*
 * createRequest gathers, in one suspend call, every value the init request carries, reading each
 * source anew at that moment. Only test, verbose and the app details are fixed at construction.
 * The session id comes from InitializationSession, whose id is made when that session object is
 * created, and the placement ids come from the settings passed in.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.domain.consent.ConsentRepository
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.segmentation.stats.StatsTracker
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReporter
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatusProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService

/**
 * Builds the init request from the app, device, consent, user properties and the stats gathered
 * since the last report. test and verbose are the InitSettings flags the SDK was started with.
 * The global stats are cleared once they are in a request.
 */
@Suppress("LongParameterList")
internal class InitializationEventTracker(
    private val test: Boolean,
    private val verbose: Boolean,
    private val sdkConfig: AppDetails,
    private val deviceProvider: DeviceProvider,
    private val appStatusProvider: AppStatusProvider,
    private val consentRepository: ConsentRepository,
    private val userProperties: UserPropertiesService,
    private val initializationSession: InitializationSession,
    private val eventTracker: GlobalStatsReporter,
    private val sessionStats: StatsTracker,
    private val abTestService: ABTestService,
) {

    /**
     * Arguments are evaluated in the order written, so the global stats report is taken after the
     * consent read and before the session stats snapshot; it is taken while the request is built,
     * whether or not that request is later sent.
     */
    suspend fun createRequest(settings: InitSettings): InitializationRequest = InitializationRequest(
        sessionId = initializationSession.sessionId(),
        test = test,
        verbose = verbose,
        userProperties = userProperties.userProperties,
        placementIds = settings.placementIds,
        appDetails = sdkConfig,
        device = deviceProvider.getDeviceInfo(),
        appStatus = appStatusProvider.getAppStatus(),
        consent = consentRepository.getConsent(),
        globalStatsReport = eventTracker.reportAndClear(),
        sessionStatsReportTimeSeries = sessionStats.getSnapshot(),
        debugging = abTestService.getDebugging(),
    )
}
