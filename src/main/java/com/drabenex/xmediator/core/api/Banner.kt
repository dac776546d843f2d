/*
 * Controls one banner placement from creation to destruction. Each load passes through a state
 * machine, then a coroutine asks one of three ad sources, chosen by toggles, for an ad. A success
 * builds a new BannerAd and attaches its view, while a failure notifies the listener and may
 * schedule a backoff retry. After a fill, two timers driven by the view's being-shown flow reload
 * the banner and gate when the next ad may replace the current one. The state machine, the current
 * ad, the timers, the last custom properties and the pending autorefresh callback are shared
 * mutable state, and destroy cancels the coroutine scope all of this runs in.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import android.app.Application
import android.view.View
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.di.XMediatorDependencies as DependencyContainer
import com.drabenex.xmediator.core.domain.adprovider.AdProvider
import com.drabenex.xmediator.core.domain.adrepository.AdRepositoryCallbacks
import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.adrepository.entities.AdLoadData
import com.drabenex.xmediator.core.domain.adrepository.utils.CacheShowErrors
import com.drabenex.xmediator.core.domain.banner.AppVisibility
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerInflater
import com.drabenex.xmediator.core.domain.banner.BannerLifecycleHandler
import com.drabenex.xmediator.core.domain.banner.BannerView
import com.drabenex.xmediator.core.domain.banner.RefreshInterval
import com.drabenex.xmediator.core.domain.banner.RefreshTimer
import com.drabenex.xmediator.core.domain.banner.RetryTimer
import com.drabenex.xmediator.core.domain.banner.impressiontracking.DefaultImpressionTrackerFactory
import com.drabenex.xmediator.core.domain.banner.impressiontracking.ImpressionTrackerFactory
import com.drabenex.xmediator.core.domain.banner.impressiontracking.ImpressionTrackerResultProvider
import com.drabenex.xmediator.core.domain.banner.states.BannerState
import com.drabenex.xmediator.core.domain.banner.states.BannerStateMachine
import com.drabenex.xmediator.core.domain.banner.states.onInvalidTransition
import com.drabenex.xmediator.core.domain.banner.states.transition
import com.drabenex.xmediator.core.domain.core.BackoffPolicy
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.toPair
import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.tracking.AdTrackingAction
import com.drabenex.xmediator.core.domain.tracking.TrackingDependencies
import com.drabenex.xmediator.core.domain.tracking.MatchType
import com.drabenex.xmediator.core.domain.waterfall.AdLifecycleFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallStep
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.PrebidWaterfallAction
import com.drabenex.xmediator.core.domain.waterfall.entities.LifecycleInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResultFactory
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult
import com.drabenex.xmediator.core.infrastructure.prebid.PrebidAdUnit
import com.drabenex.xmediator.core.infrastructure.prebid.PrebidBidder
import com.drabenex.xmediator.core.infrastructure.repositories.RetryLoadDefaults
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.Stopwatch
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.getNetworkName
import com.drabenex.xmediator.core.utils.networkName
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.short
import com.weldedor.android.xmediator.core.banner.BannerAd
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import java.lang.ref.WeakReference
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every collaborator is injected, and the companion factory wires each one from the dependency
 * container. The instance holds the current BannerAd, the listener, the ad space and the timers,
 * and it checks every load, fill, failure and destroy against the state machine first.
 */
@Suppress("TooManyFunctions")
class Banner internal constructor(
    val placementId: String,
    internal val uuid: String,
    private val embeddableInflater: BannerView,
    private val resolveWaterfall: WaterfallStep,
    autoRefreshTime: RefreshInterval,
    private val bannerLifecycleHandler: BannerLifecycleHandler,
    private val coroutineDispatchers: CoroutineDispatchers,
    private val getBidsDefault: PrebidWaterfallAction,
    private val retryLoadConfiguration: BackoffPolicy,
    appVisibilityState: AppVisibilityState = AppVisibilityState(),
    private val adNotifierProvider: TrackingDependencies,
    private val adTypeLogger: AdTypeLogger,
    private val autoRefreshTimerFactory: RefreshTimerFactory = DefaultRefreshTimerFactory(),
    private val autoLoadTimerFactory: RefreshTimerFactory = DefaultRefreshTimerFactory(),
    private val impressionTrackerFactory: ImpressionTrackerFactory = DefaultImpressionTrackerFactory(),
    private val notifierService: AdTrackingAction,
    private val adRepositoryService: AdRepositoryCallbacks,
    private val loadPerceivedStopWatch: Stopwatch = Stopwatch(),
    private val adLifecycleFactory: AdLifecycleFactory,
    private val adProviderService: AdProvider,
) {

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(
            activity: Activity,
            placementId: String,
            size: Size,
            retryEnabled: Boolean = false,
            reloadRejectedAds: Boolean = false,
        ): Banner {
            if (!DependencyContainer.isInitialized()) {
                throw IllegalStateException("XMediator has not been initialized yet. Make sure to call XMediator.initialize()")
            }

            // A missing context or one that is not an Application both end in the throw through
            // the elvis operator.
            val applicationContext = activity.applicationContext as? Application ?: throw IllegalStateException(
                "XMediator Banner context must be an Activity or Application!"
            )

            // The waterfall and prebid factories get only a WeakReference, so they do not hold the
            // Activity strongly.
            val weakActivity = WeakReference(activity)
            // This short id tags the logger, the tracking action, the waterfall, the prebid action
            // and the retry and refresh timers, so all log and event output of one banner can be
            // matched.
            val uuid = UUID.randomUUID().short()
            val logger = AdTypeLogger(AdType.BANNER.longName, uuid)

            val adNotifierProvider = DependencyContainer.createAdTrackingAction(placementId, AdType.BANNER, uuid)
            // With BackoffPolicy.Disabled, scheduleRetry does nothing, so failed loads are never
            // retried automatically.
            val retryLoadConfiguration =
                if (XMediatorToggles.bannerExponentialBackoffDisabled) {
                    BackoffPolicy.Disabled.instance
                } else {
                    RetryLoadDefaults.bannerRetryLoadConfiguration
                }
            val inflater = BannerInflater(
                activity.applicationContext,
                size,
            )

            return Banner(
                placementId = placementId,
                uuid = uuid,
                embeddableInflater = inflater,
                resolveWaterfall = DependencyContainer.createResolveWaterfall(
                    placementId,
                    AdType.BANNER,
                    uuid,
                    retryEnabled,
                    reloadRejectedAds,
                    weakActivity,
                    size,
                    adNotifierProvider,
                ),
                autoRefreshTime = RefreshInterval.Manual.INSTANCE,
                bannerLifecycleHandler = BannerLifecycleHandler(),
                coroutineDispatchers = DependencyContainer.coroutineDispatchers.value,
                getBidsDefault = DependencyContainer.createPrebidActionWithFactories(
                    placementId,
                    if (XMediatorToggles.bannerAppBidderSizeEnabled) {
                        PrebidAdUnit(size)
                    } else {
                        PrebidAdUnit(Size.Phone)
                    },
                    PrebidBidder(),
                    applicationContext,
                    weakActivity,
                    uuid,
                ),
                retryLoadConfiguration = retryLoadConfiguration,
                adNotifierProvider = TrackingDependencies(
                    adNotifierProvider,
                    DependencyContainer.getTimeProvider(),
                    DependencyContainer.trackingService.value
                ),
                adTypeLogger = logger,
                notifierService = adNotifierProvider,
                adRepositoryService = DependencyContainer.adRepositoryRegistry.value.getAdProvider(
                    AdCacheType.BannerCacheType(size)
                ),
                adLifecycleFactory = DependencyContainer.adLifecycleFactory.value,
                adProviderService = DependencyContainer.adProviderFactory.value.createProvider(
                    AdCacheType.BannerCacheType(size),
                    placementId
                ),
            )
        }
    }

    /**
     * Every show callback has an empty default, so an implementer only overrides the callbacks it
     * needs.
     */
    interface Listener : LoadListener, ShowListener {
        override fun onDismissed() {}

        override fun onFailedToShow(showError: ShowError) {}

        fun onNetworkImpression(loadResult: LoadResult) {}

        override fun onShowed() {}
    }

    /**
     * Fixed width and height pairs, for example Mrec is 300 x 250 and Tablet is 728 x 90.
     */
    sealed class Size(val width: Int, val height: Int) {
        object Mrec : Size(300, 250)
        object Phone : Size(320, 50)
        object Tablet : Size(728, 90)
    }


    /**
     * Installed in the scope and in every timer context, so uncaught exceptions from those
     * coroutines reach this handler, which does nothing with them.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, _ -> }
    /**
     * Every transition in this class goes through this machine. A null result from transition
     * means the move is not allowed and is sent to onInvalidTransition, and the lambda turns
     * machine messages into debug logs.
     */
    private val stateMachine: BannerStateMachine = BannerStateMachine { message ->
        adTypeLogger.log(Level.DEBUG) { message }
    }
    /**
     * A SupervisorJob keeps one failed child, such as a load, from cancelling its siblings, and
     * destroy cancels the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + coroutineDispatchers.dispatcher.value + exceptionHandler)
    /**
     * The scope's context is added after the fresh SupervisorJob and replaces it, because the
     * right-hand element wins for the same key. The retry timer therefore runs under the scope's
     * own job.
     */
    private val retryTimer = RetryTimer(
        SupervisorJob() + scope.coroutineContext + exceptionHandler,
        "Retry",
        uuid
    )
    /**
     * Both timers stay null until the first fill reaches startRefreshTimers, and each later fill
     * replaces them.
     */
    private var autorefreshTimer: RefreshTimer? = null
    private var autoloadTimer: RefreshTimer? = null

    /**
     * Updated only by pause and resume. runPendingAutorefresh reads it to decide whether to act
     * now or wait for the next resume.
     */
    private var isResumed = false
    /**
     * Destroyed before each replacement in showBannerAd and on destroy, so at most one BannerAd is
     * live at a time.
     */
    private var bannerAd: BannerAd? = null
    private var listener: Listener? = null
    /**
     * Merged into each load's properties as app_ad_space.
     */
    private var adSpace: String? = null
    /**
     * Cancelled at the start of every accepted load, so a stale waterfall result cannot arrive
     * after a newer request has started.
     */
    private var loadJob: Job? = null
    /**
     * Null means the next retry uses the policy's initial delay. Each fired retry stores the grown
     * delay, and every non-retry load clears it.
     */
    private var retryDelayOverride: Int? = null
    /**
     * Keeps the properties of the last accepted load, without the ad space, so autoload and retry
     * can reuse them.
     */
    private var customProperties: CustomProperties = CustomProperties()
    /**
     * Stored by runPendingAutorefresh while the banner is paused, and run once on the next resume.
     */
    private var pendingAutorefreshCallback: (() -> Unit)? = null

    val view: View
        get() {
            // Returns null after destroy, which turns into an IllegalStateException for the
            // caller.
            return embeddableInflater.view
                ?: throw IllegalStateException("Failed to get Banner view. Banner is already destroyed.")
        }

    /**
     * False when no ad has been built yet or after destroy.
     */
    val isReady: Boolean
        get() = bannerAd?.isReady() ?: false

    init {
        // The retry timer only runs while the app is in the foreground.
        appVisibilityState.appVisibility
            .onEach { appVisibility ->
                when (appVisibility) {
                    AppVisibility.Foreground -> retryTimer.resume()
                    AppVisibility.Background -> retryTimer.pause()
                }
            }.launchIn(scope)
        adTypeLogger.log(Level.INFO) { "Banner created for waterfall: $placementId" }
        // Bound inside the scope, so cancelling the scope in destroy also ends this coroutine.
        scope.launch { bannerLifecycleHandler.bind(this@Banner) }
        notifierService.sendViewerEvent(
            notifierService.viewerEventSource,
            null,
            ViewerEvent.Type.Created,
            notifierService.eventPayloadFactory.build()
        )
    }

    //region External API
    fun setAdSpace(adSpace: String?) {
        // Applied to the live ad at once and stored, so the next load also sends it as
        // app_ad_space.
        bannerAd?.setAdSpace(adSpace)
        this.adSpace = adSpace
    }

    internal fun setBannerAd(bannerAd: BannerAd?) {
        this.bannerAd = bannerAd
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * The entry point for manual loads. With the toggle on, a pending autorefresh runs first, so
     * an ad held back by the refresh timer can be shown before the new load starts.
     */
    @JvmOverloads
    fun load(customProperties: CustomProperties = CustomProperties()) {
        if (XMediatorToggles.isBannerManualLoadForceAutorefreshEnabled) {
            runPendingAutorefresh()
        }
        internalLoad(isRetry = false, properties = customProperties, isExternal = true)
    }

    /**
     * Timers stop counting while hidden. Clearing isResumed makes runPendingAutorefresh defer its
     * work until resume.
     */
    internal fun pause() {
        adTypeLogger.log(Level.INFO) { "Banner view hidden. Pausing banner." }
        isResumed = false
        autoloadTimer?.pause()
        autorefreshTimer?.pause()
    }

    internal fun resume() {
        adTypeLogger.log(Level.INFO) { "Banner view visible. Resuming banner." }
        isResumed = true
        // The deferred autorefresh runs before the timers resume, so a waiting ad is shown first.
        pendingAutorefreshCallback?.invoke()
        pendingAutorefreshCallback = null
        autoloadTimer?.resume()
        autorefreshTimer?.resume()
    }

    /**
     * Destroys this banner and releases its internal resources: cancels all running coroutines
     * and timers, destroys the inflated view and the current [BannerAd].
     */
    fun destroy() {
        adTypeLogger.log(Level.INFO) { "Called Banner#destroy()" }
        val machine = stateMachine.machine
        // Only the first valid call releases resources. A repeated destroy is reported as an
        // invalid transition instead of destroying the view and the ad twice.
        val nextState = machine.state.transition(BannerState.Destroy)
        if (nextState != null) {
            machine.state = nextState
            // Cancelling the scope first stops any running load, so no new ad can be built while
            // the view and the current ad are torn down.
            scope.cancel()
            embeddableInflater.destroy()
            retryTimer.cancel()
            autorefreshTimer?.cancel()
            autoloadTimer?.cancel()
            notifierService.sendViewerEvent(
                notifierService.viewerEventSource,
                null,
                ViewerEvent.Type.Destroyed,
                notifierService.eventPayloadFactory.build()
            )
            bannerAd?.destroy()
            bannerAd = null
        } else {
            machine.onInvalidTransition(machine.state, BannerState.Destroy)
        }
    }

    internal fun getBannerAd(): BannerAd? = bannerAd

    internal fun getViewable() = embeddableInflater.viewable()

    fun getAdSpace(): String? = adSpace

    fun getListener(): Listener? = listener

    internal fun getCurrentState() = stateMachine.machine.state
    //endregion

    internal fun refreshBannerByNetwork(adapter: BannerAdapter, loadResult: LoadResult2) {
        showBannerAd(
            adapter = adapter,
            loadResult = loadResult,
            setNetworkCustomParams = true,
            showViewCallback = null
        )
    }

    /**
     * Marks the current autorefresh timer as being shown and runs its callback, which is either
     * the default self-cancel or a showViewCallback waiting to display a loaded ad, then cancels
     * the timer. Because beingShown is now true, the next showAdView displays its ad at once
     * instead of waiting.
     */
    private fun runPendingAutorefresh() {
        val callback: () -> Unit = {
            autorefreshTimer?.let { timer ->
                timer.beingShown = true
                timer.callback?.invoke()
                timer.cancel()
            }
        }
        pendingAutorefreshCallback = callback
        // When paused, the callback stays stored, and resume runs it.
        if (isResumed) {
            callback()
            pendingAutorefreshCallback = null
        }
    }

    @Suppress("LongMethod")
    private fun internalLoad(
        isRetry: Boolean,
        properties: CustomProperties,
        isExternal: Boolean
    ) {
        // Logged before the state check, so rejected loads also leave a trigger line.
        logLoadTrigger(isExternal, isRetry)
        val machine = stateMachine.machine
        val nextState = machine.state.transition(BannerState.Load)
        if (nextState != null) {
            machine.state = nextState
            // Read and cleared by showAdView to measure how long the user waited for this load.
            loadPerceivedStopWatch.startTime = loadPerceivedStopWatch.timeProvider.now()
            loadJob?.cancel()
            retryTimer.cancel()
            autoloadTimer?.cancel()

            // Only a retry keeps the grown delay. Manual and autoload calls restart the backoff
            // from the initial delay.
            if (!isRetry) {
                retryDelayOverride = null
            }

            customProperties = properties
            val currentAdSpace = adSpace
            // For example, properties {a=1} with adSpace "home" become {a=1, app_ad_space=home},
            // and the map plus replaces any caller-supplied app_ad_space.
            val finalProperties = if (currentAdSpace != null) {
                CustomProperties(properties.all + ("app_ad_space" to currentAdSpace))
            } else {
                properties
            }

            loadJob = scope.launch {
                try {
                    // Each load gets its own lifecycle id, which tags the Loading viewer event and
                    // the waterfall run.
                    val adInstanceID = adLifecycleFactory.create(placementId)
                    notifierService.sendViewerEvent(
                        notifierService.viewerEventSource,
                        adInstanceID.id,
                        ViewerEvent.Type.Loading,
                        notifierService.eventPayloadFactory.build()
                    )
                    // With named arguments this calls the private resolveWaterfall function, not
                    // the WaterfallStep property of the same name.
                    val loadAdResult = resolveWaterfall(
                        properties = finalProperties,
                        adInstanceID = adInstanceID,
                    )
                    handleLoadResult(loadAdResult)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    adTypeLogger.log(Level.ERROR) { "Banner load failed: ${e.message}" }
                    handleRequestFailed(LoadFailure.RequestError(HttpError.Unexpected(e.toString())))
                    scheduleRetry()
                }
            }
        } else {
            machine.onInvalidTransition(machine.state, BannerState.Load)
        }
    }

    private fun logLoadTrigger(isExternal: Boolean, isRetry: Boolean) {
        val trigger = if (isExternal) "manually" else "automatically"
        val retrySuffix = if (isRetry) " (retry fired)" else ""
        adTypeLogger.log(Level.INFO) { "Called Banner#load() $trigger$retrySuffix" }
    }

    private suspend fun resolveAdProvider(properties: CustomProperties): Either<LoadFailure, LoadableResult> {
        return adProviderService.requestAd(AdLoadData(placementId, properties))
    }

    /**
     * The ad provider wins whenever its toggle is on. The repository path needs both repository
     * toggles, and the legacy prebid-plus-waterfall path is used otherwise.
     */
    private suspend fun resolveWaterfall(
        properties: CustomProperties,
        adInstanceID: LifecycleInfo,
    ): Either<LoadFailure, LoadableResult> {
        return if (XMediatorToggles.adProviderRefactor) {
            resolveAdProvider(properties)
        } else if (XMediatorToggles.adRepositoryBannerEnabled && XMediatorToggles.adRepositoryEnabled) {
            resolveAdRepo(adInstanceID, properties)
        } else {
            legacyResolveWaterfall(adInstanceID, properties)
        }
    }

    // Falls back to the legacy waterfall when the ad repository has no cached ad.
    private suspend fun resolveAdRepo(
        adInstanceID: LifecycleInfo,
        properties: CustomProperties,
    ): Either<LoadFailure, LoadableResult> {
        val result = adRepositoryService.fetchAd(AdLoadData(placementId, properties))
        // Only NoAdRepositoryError falls back. Other failures and successes from the repository
        // are returned unchanged.
        if (result.toPair.first == LoadFailure.NoAdRepositoryError) {
            return legacyResolveWaterfall(adInstanceID, properties)
        }
        return result
    }

    private suspend fun legacyResolveWaterfall(
        adInstanceID: LifecycleInfo,
        properties: CustomProperties,
    ): Either<LoadFailure, LoadableResult> {
        // Bids are gathered on the IO dispatcher, and execution returns to the scope's dispatcher
        // before the listener and the waterfall run.
        val bidResults = withContext(coroutineDispatchers.ioDispatcher.value) {
            getBidsDefault.getBids()
        }
        // The listener sees the prebid results before the waterfall has picked an ad.
        listener?.onPrebiddingFinished(PrebiddingResults(bidResults.results))
        return resolveWaterfall.execute(adInstanceID, bidResults, properties)
    }

    /**
     * Turns one load outcome into a shown ad, a failed state or a retry.
     */
    private fun handleLoadResult(loadAdResult: Either<LoadFailure, LoadableResult>) {
        when (loadAdResult) {
            is Either.Success -> {
                val loadableResult = loadAdResult.value
                val adapter = extractAdapter(loadableResult)
                val adView = adapter.view
                // A non-null view is the only path that leads to a fill.
                if (adView != null) {
                    onAdLoaded(loadableResult.result, adapter, adView)
                } else if (XMediatorToggles.adRepositoryBannerEmptyCache) {
                    adTypeLogger.log(Level.INFO) {
                        "Adapter: $adapter  is not a BannerAdapter, or its bannerView is null"
                    }
                    val machine = stateMachine.machine
                    val nextState = machine.state.transition(BannerState.NoFill)
                    if (nextState != null) {
                        machine.state = nextState
                        val resultProvider = ImpressionTrackerResultProvider(loadableResult.result)
                        val trackingNotifier = adNotifierProvider.notifierService
                        val cacheShowError = CacheShowErrors.cacheEmpty
                        val loadResult = resultProvider.waterfallResult()
                        val showDetails = ShowDetails(
                            showTimestamp = 0L,
                            showError = cacheShowError,
                            elapsedTime = 0L,
                        )
                        trackingNotifier.sendAsync(MatchType.ImpressionError) {
                            trackingNotifier.payloadFactory.build(result = loadResult, showDetails = showDetails)
                        }
                        trackingNotifier.dispatchEvent(MatchType.ImpressionError, loadResult, showDetails)
                        scheduleRetry()
                    } else {
                        machine.onInvalidTransition(machine.state, BannerState.NoFill)
                    }
                } else {
                    // With the toggle off, the same case becomes a RequestFailed with the message
                    // null_view, and a retry is scheduled.
                    adTypeLogger.log(Level.ERROR) {
                        "Adapter: $adapter  is not a BannerAdapter, or its bannerView is null"
                    }
                    handleRequestFailed(LoadFailure.RequestError(HttpError.Unexpected("null_view")))
                    scheduleRetry()
                }
            }

            is Either.Error -> {
                val failure = loadAdResult.error
                // Failure types other than NoFill and RequestError change no state, call no
                // listener and schedule no retry.
                when (failure) {
                    is LoadFailure.NoFill -> {
                        handleNoFill(failure)
                        scheduleRetry()
                    }
                    is LoadFailure.RequestError -> {
                        handleRequestFailed(failure)
                        scheduleRetry()
                    }
                    else -> Unit
                }
            }
        }
    }

    /**
     * The repository toggles decide whether alternateLoadable or loadable holds the adapter. A
     * non-BannerAdapter value throws at the cast, and the load coroutine's catch handles it.
     */
    private fun extractAdapter(loadableResult: LoadableResult): BannerAdapter {
        return if (XMediatorToggles.adRepositoryBannerEnabled && XMediatorToggles.adRepositoryEnabled) {
            adTypeLogger.log(Level.DEBUG) { "Consuming BannerAdapter" }
            loadableResult.alternateLoadable as BannerAdapter
        } else {
            loadableResult.loadable as BannerAdapter
        }
    }

    private fun onAdLoaded(
        loadResult: LoadResult2,
        adapter: BannerAdapter,
        adView: View,
    )  {
        adTypeLogger.log(Level.INFO) { "(lid:${loadResult.lifecycleInfo.id}) Banner Loaded - ${loadResult.summary()}" }
        adTypeLogger.log(Level.DEBUG) { "Banner Loaded - Result: $loadResult" }

        showAdView(loadResult, adapter, adView)
    }

    /**
     * Load time is measured from the start of internalLoad, and the start time is cleared so each
     * load is measured once. For example, a start of 1000 and a now of 1450 give 450, while a
     * negative difference gives 0 and no start time gives 0.
     */
    private fun showAdView(loadResult: LoadResult2, adapter: BannerAdapter, adView: View) {
        val startTime = loadPerceivedStopWatch.startTime
        val loadTimeMillis = if (startTime != null) {
            val now = loadPerceivedStopWatch.timeProvider.now()
            loadPerceivedStopWatch.startTime = null
            val elapsed = now - startTime
            if (elapsed >= 0L) elapsed else 0L
        } else {
            0L
        }
        // The Fill transition happens when the ad is actually displayed, not when it loads, and
        // only then do the refresh timers restart.
        val showViewCallback: () -> Unit = {
            val machine = stateMachine.machine
            val nextState = machine.state.transition(BannerState.Fill)
            if (nextState != null) {
                machine.state = nextState
                adTypeLogger.log(Level.INFO) { "(lid:${loadResult.lifecycleInfo.id}) Refresh banner view" }
                showAdView(loadResult, adapter, adView, loadTimeMillis)
                startRefreshTimers(loadResult)
            } else {
                machine.onInvalidTransition(machine.state, BannerState.Fill)
            }
        }

        // While an autorefresh timer is running, the new ad waits for it to fire.
        autorefreshTimer.let { timer ->
            if (timer == null) {
                showViewCallback()
            } else {
                if (timer.beingShown) {
                    showViewCallback()
                }
                timer.callback = showViewCallback
            }
        }
    }

    /**
     * Runs the shared show path with a view step that attaches the ad's view to the inflated
     * container between building the new BannerAd and starting it.
     */
    private fun showAdView(
        loadResult: LoadResult2,
        adapter: BannerAdapter,
        adView: View,
        loadTimeMillis: Long
    ) {

        showBannerAd(
            adapter = adapter,
            loadResult = loadResult,
            loadTimeMillis = loadTimeMillis,
            setNetworkCustomParams = false,
            showViewCallback = {
                embeddableInflater.attachTo(adView)
                if (!view.isShown) {
                    adTypeLogger.log(Level.DEBUG) { "Banner loaded but view is not shown." }
                }
            }
        )
    }

    /**
     * The old ad is destroyed before its replacement is built. The order is build, then the
     * optional view step, then start, so the ad starts only after its view is attached.
     */
    private fun showBannerAd(
        adapter: BannerAdapter,
        loadResult: LoadResult2,
        loadTimeMillis: Long? = null,
        setNetworkCustomParams: Boolean = false,
        showViewCallback: (() -> Unit)?
    ) {
        bannerAd?.destroy(setNetworkCustomParams)
        bannerAd = BannerAd(
            this,
            adapter,
            getViewable(),
            loadResult,
            adTypeLogger,
            adNotifierProvider,
            notifierService,
            impressionTrackerFactory,
            adLifecycleFactory = adLifecycleFactory,
        )
        showViewCallback?.invoke()
        bannerAd?.start(loadTimeMillis)
    }

    /**
     * Listeners get NoFill together with a public LoadResult built from the waterfall result.
     */
    private fun handleNoFill(noFill: LoadFailure.NoFill) {
        adTypeLogger.log(Level.INFO) { "Banner No Fill" }
        adTypeLogger.log(Level.DEBUG) { "Banner No Fill - Result: ${noFill.loadResult}" }
        val machine = stateMachine.machine
        val nextState = machine.state.transition(BannerState.NoFill)
        if (nextState != null) {
            machine.state = nextState
            listener?.onFailedToLoad(LoadError.NoFill, LoadResultFactory.build(noFill.loadResult))
        } else {
            machine.onInvalidTransition(machine.state, BannerState.NoFill)
        }
    }

    /**
     * Unlike no fill, a failed request gives listeners no LoadResult, only the HTTP error.
     */
    private fun handleRequestFailed(requestError: LoadFailure.RequestError) {
        adTypeLogger.log(Level.INFO) {
            "Banner Request Failed - Http error: ${requestError.httpError.message}"
        }
        val machine = stateMachine.machine
        val nextState = machine.state.transition(BannerState.RequestFailed)
        if (nextState != null) {
            machine.state = nextState
            listener?.onFailedToLoad(LoadError.RequestFailed(requestError.httpError), null)
        } else {
            machine.onInvalidTransition(machine.state, BannerState.RequestFailed)
        }
    }

    private fun startRefreshTimers(loadResult: LoadResult2) {
        // When network autorefresh configuration is off and the winning network's own SDK
        // autorefresh toggle is on, no timers are created, so this fill leads to no automatic
        // reload.
        if (!XMediatorToggles.isNetworkAutorefreshConfigurationEnabled
            && XMediatorToggles.autorefreshNetworkSdkEnabled(loadResult.getNetworkName())
        ) {
            return
        }

        val autoLoadConfig = loadResult.bannerSettings.refreshInterval
        // Only a millisecond interval starts timers. Any other RefreshInterval leaves the banner
        // to manual loads.
        if (autoLoadConfig !is RefreshInterval.Milliseconds) {
            return
        }

        val newAutoload = autoLoadConfig.delayMillis

        // Both timers follow the viewable's being-shown flow. A null viewable throws at the
        // non-null assertion.
        autoloadTimer = autoLoadTimerFactory.create(
            SupervisorJob() + coroutineDispatchers.dispatcher.value + exceptionHandler,
            "NewAutoload",
            uuid,
            getViewable()!!.getBeingShownFlow()
        )
        autoloadTimer?.let { timer ->
            val autoloadCallback: () -> Unit = {
                internalLoad(isRetry = false, properties = customProperties, isExternal = false)
            }
            // If the view is already reported as shown, the reload starts right away, before the
            // timer is started.
            if (timer.beingShown) {
                autoloadCallback()
            }
            timer.callback = autoloadCallback
        }
        autoloadTimer?.start(newAutoload)

        // Cancelled before it is replaced, so only the newest autorefresh timer can hold back an
        // ad.
        autorefreshTimer?.cancel()
        autorefreshTimer = autoRefreshTimerFactory.create(
            SupervisorJob() + coroutineDispatchers.dispatcher.value + exceptionHandler,
            "NewAutorefresh",
            uuid,
            getViewable()!!.getBeingShownFlow()
        )

        autorefreshTimer?.let { timer ->
            val autorefreshCallback: () -> Unit = {
                autorefreshTimer?.cancel()
            }
            if (timer.beingShown) {
                autorefreshCallback()
            }
            timer.callback = autorefreshCallback
        }

        // The two intervals are separate: delayMillis drives when the next load starts, and
        // refreshMillis drives the timer that newly loaded ads wait on.
        autorefreshTimer?.start(autoLoadConfig.refreshMillis)
    }

    @Suppress("unused")
    private fun notifyAlreadyUsed() {
        adTypeLogger.log(Level.WARN) { "Cannot perform load. Banner already used." }
        listener?.onFailedToLoad(LoadError.AlreadyUsed, null)
    }

    //region Retry timer
    // Schedules a reload with an exponentially growing delay, capped at the policy's maximum.
    private fun scheduleRetry() {
        // For example, an initial delay of 1000, a multiplier of 2.0 and a max of 8000 give delays
        // of 1000, 2000, 4000, 8000 and then 8000, in the policy's units. The disabled policy
        // schedules nothing.
        when (retryLoadConfiguration) {
            is BackoffPolicy.Enabled -> {
                val delay = retryDelayOverride ?: retryLoadConfiguration.initialDelay
                retryTimer.schedule(delay) {
                    // The grown delay is stored before the retry load runs. That load passes
                    // isRetry as true, so the value survives into the next failure.
                    retryDelayOverride = minOf(
                        (delay * retryLoadConfiguration.multiplier).toInt(),
                        retryLoadConfiguration.maxDelay
                    )
                    internalLoad(isRetry = true, properties = customProperties, isExternal = false)
                }
            }
            else -> Unit
        }
    }

}

/**
 * True when the banner settings enable the network callback. A null bannerState counts as false,
 * leaving only the per-network impression toggle to enable it.
 */
internal fun LoadResult2.useNetworkCallback() = bannerSettings.bannerState?.useNetworkCallbackEnabled == true ||
    XMediatorToggles.trackNetworkSdkBannerImpressionEnabled(networkName)
