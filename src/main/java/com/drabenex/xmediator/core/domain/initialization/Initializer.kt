/*
 * Drives SDK start-up from one initialize() call: a class-wide lock moves the shared status to
 * INITIALIZING, then a coroutine on the computation scope builds and sends the init request. It
 * applies the answer in a fixed order (session params, error reports, toggles, stored settings and
 * remote configs, loggers, session stats) before reporting success. Partner networks are then
 * initialized in parallel, and the ad source chosen by the new toggles starts last. The status
 * lives in the companion, so it is shared by every instance in the process, and FAILED lets a
 * later call start over.
 */
package com.drabenex.xmediator.core.domain.initialization

import android.app.Activity
import android.app.Application
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.di.XMediatorDependencies
import com.drabenex.xmediator.core.domain.adprovider.AdProviderStarter
import com.drabenex.xmediator.core.domain.adrepository.AdRepositoryInitializer
import com.drabenex.xmediator.core.domain.adrepository.AdRepositoryRegistry
import com.drabenex.xmediator.core.domain.adrepository.utils.AdRepositoryUtils
import com.drabenex.xmediator.core.domain.consent.ConsentDefaults
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.AppDetails as SdkConfig
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.initialization.entities.InitStatus
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationParams
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.settings.SettingsRefresher
import com.drabenex.xmediator.core.domain.initialization.utils.initialization
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.MediationCache
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.domain.segmentation.stats.StatsTracker as SessionStatsTracker
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReporter as EventTracker
import com.drabenex.xmediator.core.domain.userproperties.UserProperties
import com.drabenex.xmediator.core.infrastructure.datastore.DataStoreCircuitBreakerConfigurationRepository
import com.drabenex.xmediator.core.infrastructure.datastore.DataStoreLocalWaterfallRepository
import com.drabenex.xmediator.core.infrastructure.dto.SettingsResponseDto
import com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.AnrService
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.CrashService
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.action.ReportErrors
import com.drabenex.xmediator.core.infrastructure.errortracking.init.domain.ErrorTrackingInitService
import com.drabenex.xmediator.core.infrastructure.providers.AppInfoProvider
import com.drabenex.xmediator.core.infrastructure.providers.DataStoreDeviceInfoProvider
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationRepository
import com.drabenex.xmediator.core.infrastructure.repositories.RetryLoadDefaults
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepository
import com.drabenex.xmediator.core.infrastructure.repositories.StoredSettingsRepository
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.AppLifecycleLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.logging.service.LoggersFactory
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.DebuggingSuiteRepositoryDefault
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.OneShakeDetector
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Runs the SDK initialization once: the init request (its answer fills the session params and the
 * toggles, stored for the next start with its circuit breaker configuration), the loggers it
 * configures, then every partner network by its adapter class name, and the ad repository.
 * onInitResult hears of the request, onNetworkSelectionResult of the networks. A failed request is
 * stored as an error report; a shake of the device opens the debugging suite once initialized.
 * A second call is answered with ReInit.
 */
@Suppress("LongParameterList", "UnusedPrivateMember")
internal class Initializer(
    private val initializationSession: InitializationSession,
    private val coroutineDispatchers: CoroutineDispatchers,
    private val initializationEventTracker: InitializationEventTracker,
    private val mediationNetworkProvider: CachingMediationNetworkWrapperProvider,
    private val initializationRepository: InitializationRepository,
    private val application: Application,
    private val activityRef: WeakReference<Activity>,
    private val timeProvider: TimeProvider,
    private val statsRepository: StatsRepository,
    private val userProperties: UserProperties,
    private val crashService: CrashService,
    private val anrService: AnrService,
    private val reportErrors: ReportErrors,
    private val appLifecycleLogger: AppLifecycleLogger,
    private val consentDefaults: ConsentDefaults,
    private val circuitBreakerConfigurationRepository: DataStoreCircuitBreakerConfigurationRepository,
    private val localWaterfallRepository: DataStoreLocalWaterfallRepository,
    private val appInfoProvider: AppInfoProvider,
    private val debuggingSuiteRepository: DebuggingSuiteRepositoryDefault,
    private val sdkConfig: SdkConfig,
    private val deviceInfoProvider: DataStoreDeviceInfoProvider,
    private val gestureDetector: OneShakeDetector,
    private val dataStore: DataStore<Preferences>,
    private val eventTracker: EventTracker,
    private val adRepositoryUtils: AdRepositoryUtils,
    private val settingsStoreRepository: StoredSettingsRepository,
    private val adRepositoryRegistry: AdRepositoryRegistry,
    private val errorTrackingInitService: ErrorTrackingInitService,
    private val adProviderStarter: AdProviderStarter,
    private val sessionStats: SessionStatsTracker,
    private val settingsSource: SettingsRefresher,
    private val mediationCache: MediationCache,
) : SdkInitializer2 {

    // SupervisorJob keeps one failed child from cancelling the scope, which serves every
    // initialize() call and the parallel network inits.
    private val scope = CoroutineScope(SupervisorJob() + coroutineDispatchers.computation)

    // Read without the lock; the companion's field is volatile.
    override fun getStatus(): InitStatus = initStatus

    override fun initialize(
        activity: Activity,
        appKey: String,
        settings: InitSettings,
        onInitResult: (InitResult) -> Unit,
        onNetworkSelectionResult: (MediationResult) -> Unit,
    ) {
        // The check and the switch to INITIALIZING happen under one class-wide lock, so of two
        // concurrent calls only one starts; NOT_INITIALIZED and FAILED both pass.
        synchronized(Initializer::class.java) {
            if (initStatus == InitStatus.INITIALIZING || initStatus == InitStatus.INITIALIZED) {
                // ReInit is posted to the main dispatcher, so it arrives after initialize() has
                // returned.
                scope.launch(coroutineDispatchers.main) { onInitResult(InitResult.Error.ReInit) }
                return
            }
            initStatus = InitStatus.INITIALIZING
        }
        // Crashes and ANRs in the SDK's code are stored from here on; those stored before are sent
        // once the session exists.
        crashService.start()
        anrService.start()
        // Once per process, also when a failed initialization is tried again.
        application.unregisterActivityLifecycleCallbacks(appLifecycleLogger)
        application.registerActivityLifecycleCallbacks(appLifecycleLogger)
        scope.launch {
            // Built before anything is sent, so the debugging suite has the request even when
            // sending fails.
            val request = initializationEventTracker.createRequest(settings)
            // The debugging suite shows the app, the request and what the back end answered.
            debuggingSuiteRepository.setDataStore(dataStore)
            debuggingSuiteRepository.setAppDetails(request.appDetails)
            debuggingSuiteRepository.setInitializationRequest(request)
            // Only the HTTP call moves to the io dispatcher; the answer is handled back on the
            // computation scope.
            val response = withContext(coroutineDispatchers.io) { initializationRepository.initialize(request) }
            when (response) {
                is Either.Error -> {
                    // FAILED is set before the callback, so an initialize() made from onInitResult
                    // is let through and starts over.
                    initStatus = InitStatus.FAILED
                    // The request's error goes to error tracking; the debugging suite and the app
                    // get only RequestFailed.
                    errorTrackingInitService.report(response.error)
                    debuggingSuiteRepository.setInitializationResult(Either.Error(InitResult.Error.RequestFailed))
                    log { "Initialization request failed: ${response.error}" }
                    // The app's callback runs on the main dispatcher while the work stays on the
                    // computation scope.
                    withContext(coroutineDispatchers.main) { onInitResult(InitResult.Error.RequestFailed) }
                }
                is Either.Success -> {
                    val initResponse = response.value
                    // Stored first, with the app key and settings, so the session's configuration
                    // is in place before anything later in this block runs.
                    SessionParamsRepository.update(appKey, settings, initResponse)
                    reportErrors.execute()
                    // The toggles take effect for this run from here, and startAdRepository and
                    // the fullscreen loader read them afterwards.
                    XMediatorToggles.update(initResponse.toggles)
                    // With settings_pre_init among them, the next start applies these toggles before
                    // its dependencies are built.
                    settingsStoreRepository.save(SettingsResponseDto(initResponse.toggles, null))
                    // Saved only when the answer's remote config has that entry; otherwise the
                    // stored configuration is left as it was.
                    initResponse.remoteConfig[CIRCUIT_BREAKER_CONFIGURATION]?.let { circuitBreakerConfigurationRepository.save(it) }
                    // Replaces the banner retry default for this process only when the answer
                    // carries one.
                    initResponse.retryLoadConfiguration?.let { RetryLoadDefaults.bannerRetryLoadConfiguration = it }
                    // Loggers switch to the answer's configuration here, so every log from this
                    // point on uses it.
                    XMediatorLogger.setLoggers(LoggersFactory().create(initResponse.loggersConfiguration))
                    // Session stats: the server's segmentation configuration, then the tracker that reports them.
                    initResponse.segmentationSessionConfiguration?.let { sessionStats.trackEvent(it) }
                    // Started after the segmentation configuration is given, when the answer has
                    // one.
                    sessionStats.start()
                    // INITIALIZED is set before the app's success callback, so an initialize()
                    // from that callback gets ReInit; the networks are still to be initialized at
                    // that point.
                    initStatus = InitStatus.INITIALIZED
                    debuggingSuiteRepository.setInitializationResult(Either.Success(initResponse))
                    debuggingSuiteRepository.init()
                    // The shake gesture is armed only on success.
                    gestureDetector.start { XMediatorSdk.openDebuggingSuite(application) }
                    log { "Initialized, session ${initResponse.sessionId}" }
                    withContext(coroutineDispatchers.main) { onInitResult(InitResult.Success(initResponse.sessionId)) }

                    // The app hears of success first; the network results come in one
                    // MediationResult once every partner has finished or timed out.
                    val networks = initializeNetworks(initResponse.partners)
                    withContext(coroutineDispatchers.main) { onNetworkSelectionResult(MediationResult(networks)) }
                    // The ad source starts last, after the network results are reported.
                    startAdRepository(initResponse)
                }
            }
        }
    }

    /**
     * Every partner network in parallel, each within its init timeout.
     */
    private suspend fun initializeNetworks(partners: List<Partner>): List<NetworkInitResult> =
        partners.map { partner ->
            scope.async { initializeNetwork(partner) }
        }.awaitAll()

    private suspend fun initializeNetwork(partner: Partner): NetworkInitResult {
        // A partner whose adapter cannot be provided fails with that error and is never
        // initialized.
        val loader = when (val provided = mediationNetworkProvider.provide(partner.classname)) {
            is Either.Error -> return NetworkInitResult.Failure(partner.name, provided.error.toInstanceError())
            is Either.Success -> provided.value
        }
        val params = InitializationParams(partner.classname, partner.name, partner.params)
        // An initTimeout of zero or less means no limit. For example, timeouts of 3000 and 0 cut
        // the first partner off at 3 s and leave the second unbounded, so the awaitAll in
        // initializeNetworks waits on it.
        val result = withTimeoutOrNull(partner.initTimeout.takeIf { it > 0 } ?: Long.MAX_VALUE) {
            loader.initialize(params, application, activityRef)
        }
        log { "Network ${partner.name} initialized: $result" }
        return when (result) {
            // A null here is the timeout, reported as InitTimeout.
            null -> NetworkInitResult.Failure(partner.name, InstanceError.InitTimeout)
            is Either.Error -> NetworkInitResult.Failure(partner.name, result.error.toInstanceError())
            is Either.Success -> NetworkInitResult.Success(partner.name)
        }
    }

    private suspend fun startAdRepository(initResponse: InitResponse) {
        // adProviderRefactor wins over adRepositoryEnabled; with neither toggle on, no ad source
        // is started.
        if (XMediatorToggles.adProviderRefactor) {
            adProviderStarter.start()
        } else if (XMediatorToggles.adRepositoryEnabled) {
            AdRepositoryInitializer(adRepositoryRegistry, adRepositoryUtils).initialize(initResponse.adRepositoryConfig)
        }
    }

    private fun log(message: () -> String) {
        XMediatorLogger.info(Category.initialization, message)
    }

    private companion object {
        /**
         * Volatile because the coroutine writes it outside the lock and getStatus reads it from
         * any thread; being in the companion, it is one status per process.
         */
        @Volatile
        var initStatus: InitStatus = InitStatus.NOT_INITIALIZED

        // The init answer's remote config entry that configures the waterfall's circuit breaker.
        const val CIRCUIT_BREAKER_CONFIGURATION = "circuit_breaker_configuration"
    }
}
