/*
 * load() and show() first pass the state machine, whose refusal ends the call. load() asks
 * FullscreenAdLoader for a result on a main-dispatcher scope, and onLoaded keeps that result with
 * a new AdTracker; show() swaps in the result's alternate loadable and calls the network. The
 * inner AdListener turns the adapter's show callbacks into tracking and listener calls, each
 * launched on that same scope, so destroy() cancelling it silences any still pending.
 */
package com.drabenex.xmediator.core.domain.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.RewardListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.domain.adprovider.AdProvider
import com.drabenex.xmediator.core.domain.adrepository.AdRepositoryCallbacks
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Rewardable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.states.RewardedAction
import com.drabenex.xmediator.core.domain.rewarded.states.RewardedStateMachine
import com.drabenex.xmediator.core.domain.rewarded.states.dispatch
import com.drabenex.xmediator.core.domain.tracking.AdOpportunityState
import com.drabenex.xmediator.core.domain.tracking.AdTracker
import com.drabenex.xmediator.core.domain.tracking.AdTrackingAction
import com.drabenex.xmediator.core.domain.tracking.TrackingDependencies
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResultFactory
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.Stopwatch
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * One interstitial or rewarded ad: loaded once and shown once, as the fullscreen state machine
 * allows; a misuse is told to the listeners as AlreadyUsed, NotRequested or Loading. Callbacks
 * come on the main dispatcher.
 */
class FullscreenAd internal constructor(
    private val uuid: String,
    private val placementId: String,
    private val adType: AdType,
    dispatchers: CoroutineDispatchers,
    private val logger: AdTypeLogger,
    private val trackingDependencies: TrackingDependencies,
    private val loader: FullscreenAdLoader,
    private val adTrackingAction: AdTrackingAction,
    private val adRepository: AdRepositoryCallbacks,
    private val showStopwatch: Stopwatch,
    private val adProvider: AdProvider,
) {
    /**
     * Set by the app and read at each callback, so a listener set or cleared after load() still
     * takes effect; when it is null the event is dropped.
     */
    var loadListener: LoadListener? = null
    var showListener: ShowListener? = null
    var rewardListener: RewardListener? = null

    /**
     * The four lambdas are how a refused action reaches the app: the load one through
     * loadListener, the show ones through notifyFailedToShow.
     */
    private val machine = RewardedStateMachine(
        notifyLoadErrorAlreadyUsed = { loadListener?.onFailedToLoad(LoadError.AlreadyUsed, null) },
        notifyShowErrorAlreadyUsed = { notifyFailedToShow(ShowError.AlreadyUsed) },
        notifyShowErrorNotRequested = { notifyFailedToShow(ShowError.NotRequested) },
        notifyShowErrorLoading = { notifyFailedToShow(ShowError.Loading) },
    ).stateMachine
    /**
     * Main dispatcher, so every listener call comes on the main thread; SupervisorJob keeps one
     * failed child from cancelling the others, and destroy() cancels the scope for good.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.main)
    /**
     * Created once here and passed into each AdTracker, so counts from isReady() and from failed
     * shows live in one place.
     */
    private val opportunityState = AdOpportunityState(0)
    /**
     * loaded and adTracker are set together in onLoaded; show() goes ahead only when both are
     * non-null.
     */
    private var loaded: LoadableResult? = null
    /**
     * The network ad that isReady() asks and destroy() frees: the result's loadable after a load,
     * its alternate loadable once show() runs, and null after dismissal or destroy.
     */
    private var adapter: Loadable? = null
    private var adTracker: AdTracker? = null
    private var adSpace: String? = null

    fun load(customProperties: CustomProperties) {
        logger.log(Level.INFO) { "Called load() for $placementId" }
        // A refused Load launches nothing; the machine's load notifier is what reaches the
        // listener.
        if (!machine.dispatch(RewardedAction.Load)) return
        scope.launch {
            when (val result = loader.load(customProperties) { loadListener?.onPrebiddingFinished(it) }) {
                is Either.Success -> onLoaded(result.value)
                is Either.Error -> onFailedToLoad(result.error)
            }
        }
    }

    fun isReady(): Boolean {
        // False when nothing is loaded or the adapter is not Showable. Every call is counted, so
        // two checks before a load finishes give notReadyChecks of 2.
        val ready = (adapter as? Showable)?.isReady() == true
        if (ready) opportunityState.readyChecks++ else opportunityState.notReadyChecks++
        return ready
    }

    fun show(activity: Activity, adSpace: String?) {
        logger.log(Level.INFO) { "Called show() for $placementId" }
        val result = loaded
        val tracker = adTracker
        if (result == null || tracker == null) {
            // Before a load this is NotRequested, while loading it is Loading, afterwards AlreadyUsed.
            machine.dispatch(RewardedAction.Show)
            return
        }
        // Taking the alternate loadable releases the result, so nothing swaps the ad any more.
        val loadable = result.alternateLoadable
        // From here on, the shown ad is the one that dismissal and destroy() free.
        adapter = loadable
        this.adSpace = adSpace
        // Told before the readiness check, so a show that then fails with NoLongerAvailable still
        // counts as a placement show.
        tracker.onPlacementShown(adSpace)

        val showable = loadable as? Showable
        if (showable == null || !showable.isReady()) {
            // A refused ShowWaterfallFailed falls back to Show, so the machine's notifier reports
            // the misuse instead of NoLongerAvailable.
            if (!machine.dispatch(RewardedAction.ShowWaterfallFailed)) {
                machine.dispatch(RewardedAction.Show)
                return
            }
            opportunityState.failToShows++
            tracker.trackImpressionError(ShowError.NoLongerAvailable)
            notifyFailedToShow(ShowError.NoLongerAvailable)
            return
        }
        // DoShow must be accepted before the network is called; if it is refused, Show lets the
        // machine report why.
        if (!machine.dispatch(RewardedAction.DoShow)) {
            machine.dispatch(RewardedAction.Show)
            return
        }
        machine.dispatch(RewardedAction.Show)
        // Both listeners are attached before the network's show call, so callbacks made during
        // that call are not lost.
        showable.showListener = AdListener(tracker, result)
        (loadable as? Rewardable)?.rewardListener = object : com.drabenex.xmediator.core.domain.rewarded.RewardListener {
            override fun onEarnReward() {
                // Moved onto the main scope, where AdDidReward is dispatched before the app's
                // onEarnedReward runs.
                scope.launch {
                    machine.dispatch(RewardedAction.AdDidReward)
                    rewardListener?.onEarnedReward()
                }
            }
        }
        showStopwatch.startTime = showStopwatch.timeProvider.now()
        try {
            // The ad-space show is used only when the app gave an ad space and the ad supports it;
            // otherwise the plain show is used.
            if (adSpace != null && loadable is ShowableFromAdSpace) {
                loadable.onShowed(activity, adSpace)
            } else {
                showable.show(activity)
            }
        } catch (e: Exception) {
            logger.log(Level.ERROR) { "Show failed: $e" }
            // A throwing network call takes the adapter failure path, so it is counted, tracked
            // and told to the app like any ShowFailed.
            showable.showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = "show_exception"))
        }
    }

    fun destroy() {
        logger.log(Level.INFO) { "Called destroy() for $placementId" }
        // Cancelled first, so callbacks already launched on the scope do not run; the machine
        // keeps its state, so a later show() finds loaded null and dispatches Show.
        scope.cancel()
        adapter?.destroy()
        adapter = null
        loaded = null
        loadListener = null
        showListener = null
        rewardListener = null
    }

    private fun onLoaded(result: LoadableResult) {
        loaded = result
        // The tracker's time to show counts from the load.
        adTracker = AdTracker(
            result,
            trackingDependencies.notifierService,
            trackingDependencies.timeProvider,
            opportunityState,
            trackingDependencies.adsEventsTracker,
        )
        // A cached result hands over its ad here; a waterfall result its current winner.
        adapter = result.loadable
        logger.log(Level.INFO) { "Loaded $placementId" }
        // The app hears of the load only after loaded, adTracker and adapter are in place, so a
        // show() called from onLoaded can proceed.
        loadListener?.onLoaded(LoadResultFactory.build(result.result))
    }

    private fun onFailedToLoad(failure: LoadFailure) {
        logger.log(Level.INFO) { "Failed to load $placementId: $failure" }
        // Dispatched before the listener is told, so the machine has already taken the failure by
        // the time the app's callback runs.
        machine.dispatch(RewardedAction.LoadWaterfallFailed)
        // NoFill keeps its waterfall result for the app, and RequestError carries the HTTP error;
        // any other failure is reported as NoFill with no result.
        when (failure) {
            is LoadFailure.NoFill ->
                loadListener?.onFailedToLoad(LoadError.NoFill, LoadResultFactory.build(failure.loadResult))
            is LoadFailure.RequestError ->
                loadListener?.onFailedToLoad(LoadError.RequestFailed(failure.httpError), null)
            else -> loadListener?.onFailedToLoad(LoadError.NoFill, null)
        }
    }

    private fun notifyFailedToShow(error: ShowError) {
        showListener?.onFailedToShow(error)
    }

    /**
     * The adapter's show callbacks, passed on to tracking and to the listeners on the main
     * dispatcher. A network with its own impression callback reports the impression there, others
     * on show.
     */
    private inner class AdListener(
        private val tracker: AdTracker,
        private val result: LoadableResult,
    ) : AdapterShowListener {
        /**
         * Whichever of onShowed and onNetworkImpression runs first tracks the impression, and the
         * other is ignored. For example, onShowed followed by an impression at eCPM 2.5 tracks
         * with no info, so the winner's eCPM is used.
         */
        private var impressionTracked = false

        override fun onShowed() {
            scope.launch {
                showListener?.onShowed()
                trackImpression(null)
            }
        }

        override fun onNetworkImpression(impressionInfo: AdapterImpressionInfo) {
            scope.launch { trackImpression(impressionInfo) }
        }

        override fun onFailedToShow(error: AdapterShowError) {
            scope.launch {
                // Counted and dispatched as AdFailedToShow before tracking and telling the app;
                // the adapter's code and error name carry over into ShowError.ShowFailed.
                opportunityState.failToShows++
                machine.dispatch(RewardedAction.AdFailedToShow)
                val showError = when (error) {
                    is AdapterShowError.ShowFailed -> ShowError.ShowFailed(error.adapterCode, error.errorName)
                }
                tracker.trackImpressionError(showError)
                notifyFailedToShow(showError)
            }
        }

        override fun onDismissed() {
            scope.launch {
                machine.dispatch(RewardedAction.AdClosed)
                // A shown ad is used up: destroying its adapter frees the network's instance.
                adapter?.destroy()
                adapter = null
                loader.onClosed()
                showListener?.onDismissed()
            }
        }

        override fun onClicked() {
            scope.launch {
                tracker.trackClick()
                showListener?.onClicked()
            }
        }

        /**
         * Only ever runs on the main scope, so the flag needs no lock. The tracker's impression id
         * becomes the ImpressionData id, and an eCPM of 4.0 gives a revenue of 0.004.
         */
        private fun trackImpression(info: AdapterImpressionInfo?) {
            if (impressionTracked) return
            impressionTracked = true
            val impressionId = tracker.trackImpression(info)
            showListener?.onImpression(
                impressionDataOf(LoadResultFactory.build(result.result), placementId, impressionId, info, adSpace)
            )
        }
    }
}
