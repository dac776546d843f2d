/*
 * Loads an ad for one placement by requesting a waterfall, resolving its instances, and returning
 * a lease on the winning loadable or a failure. execute builds the waterfall on the io dispatcher,
 * then on the main dispatcher runs an optional fast-first-impression phase, the basic phase and an
 * optional postbid phase. When a fast or basic winner can be returned early, the remaining phases
 * run in a background job, and their later loadable is attached to the lease already handed out.
 * onResultReady, called through ResultListener, cancels that job and completes the current
 * resolution with what has been gathered so far. The resolver, the background job and the
 * handed-out result are fields shared by the foreground call, background coroutines and
 * onResultReady.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.di.XMediatorDependencies
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.isSuccess
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.core.value
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.prebid.entities.PrebidBid
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.stats.WinnerStats
import com.drabenex.xmediator.core.domain.tracking.WaterfallTracker
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.InternalLoadResultFactory
import com.drabenex.xmediator.core.domain.waterfall.entities.ResolutionRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdRequest2
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableLease
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Phase
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolutionMode
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResultListener
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCache
import com.drabenex.xmediator.core.domain.waterfall.logging.waterfall
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.domain.context.NotifiedEcpmService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs the waterfall for placementId. It passes itself as the ResultListener only for results that
 * background work may still update.
 */
internal class WaterfallLoaderImpl(
    private val placementId: String,
    private val waterfallRequestFactory: AdRequest2,
    private val repository: WaterfallRepository,
    private val dispatchers: CoroutineDispatchers,
    private val timeProvider: TimeProvider,
    private val statsRepository: StatsRepository,
    private val uuid: String,
    private val loadResultNotifier: WaterfallTracker,
    private val adType: AdType,
    private val notifierEcpmService: NotifiedEcpmService,
    private val toggles: XMediatorToggles = XMediatorToggles,
    private val instanceResolverFactory: InstanceResolverFactory,
    private val waterfallLoadedFactory: WaterfallLoadedFactory,
    private val internalLoadResultFactory: InternalLoadResultFactory
) : WaterfallStep, ResultListener {

    /**
     * Result most recently handed to the caller that background phases attach their loadable to.
     * It is reset by each execute and set once per early return. It is volatile because io
     * coroutines write it and onResultReady reads it.
     */
    @Volatile
    private var postbidResultCallback: LoadableResult? = null
    /**
     * Holds only the latest launched background job. A new launch replaces the reference without
     * cancelling the previous job.
     */
    @Volatile
    private var backgroundJob: Job? = null
    /**
     * The SupervisorJob keeps one failing background phase from cancelling the scope or any
     * sibling jobs. Background work runs on the io dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.io)
    /**
     * Each phase start replaces this with a new resolver, so onResultReady always force-completes
     * whichever resolution began last. The initial value is built with a null cache flag, which
     * selects the disabled cache.
     */
    @Volatile
    private var waterfallResolver = createWaterfallResolver(null)

    /**
     * Set by execute and read by every later ResolutionRequest and load result, including those
     * built in background jobs.
     */
    private var customProperties: CustomProperties = CustomProperties()

    /**
     * Returns the request failure when no waterfall can be built; otherwise returns the result of
     * the fast/basic/postbid chain. The success lease may keep updating after return.
     */
    override suspend fun execute(
        request: WaterfallRequest,
        prebid: PrebidBid,
        customProperties: CustomProperties
    ): Either<LoadFailure, LoadableLease> {
        this.customProperties = customProperties
        // Clearing this first lets the basic path store its own result instead of keeping one from
        // an earlier call.
        postbidResultCallback = null
        // Registration runs before getStats so the stats lookup refers to a known placement.
        statsRepository.registerPlacement(placementId)
        val stats = statsRepository.getStats(placementId)
        val lifecycleId = request.lifecycleId

        // Builds the waterfall from the request, prebid bids and placement stats off the calling
        // thread.
        val waterFallResult = withContext(dispatchers.io) {
            waterfallRequestFactory.invoke(
                request,
                prebid,
                stats
            )
        }

        return when (waterFallResult) {
            is Either.Error -> {
                // This cast assumes every error from the factory is a RequestError; any other
                // LoadFailure subtype would throw ClassCastException here.
                val requestError = waterFallResult.error as LoadFailure.RequestError
                loadResultNotifier.onAdEvent(lifecycleId, requestError)
                error(requestError)
            }

            is Either.Success -> withContext(dispatchers.main) {
                logWaterfallStart(waterFallResult.value, waterFallResult.value.fastInstances)
                loadWithFastFirstImpression(waterFallResult.value)
            }
        }
    }

    private fun logInfo(message: String) {
        XMediatorLogger.info(Category.waterfall) { message }
    }

    private fun logWaterfallStart(waterfall: Waterfall, fastInstances: List<AdapterConfiguration>?) {
        XMediatorLogger.info(Category.waterfallLoader) {
            // For a waterfall with 5 instances and 2 fast instances, the info line ends "with 5
            // instances and 2 fast instances". With no fast list the suffix is empty.
            val fastInstancesText = waterfall.fastInstances?.let { " and ${it.size} fast instances" } ?: ""
            "(${adType.value}) (lid:${waterfall.lifecycle.id}) (${uuid}) Starting waterfall ${waterfall.id} with ${waterfall.instances.size} instances$fastInstancesText"
        }
        XMediatorLogger.debug(Category.waterfallLoader) {
            "(${adType.value}) (lid:${waterfall.lifecycle.id}) (${uuid}) Waterfall instances [ ${waterfall.instances.joinToString(", ") { it.name }} ]"
        }
        fastInstances?.let {
            XMediatorLogger.debug(Category.waterfallLoader) {
                "(${adType.value}) (lid:${waterfall.lifecycle.id}) (${uuid}) Waterfall fast impression instances " +
                    "[ ${it.joinToString(", ") { instance -> instance.name }} ]"
            }
        }
    }

    /**
     * The fast phase runs only when the toggle is on and the waterfall carries a non-empty fast
     * list. Its loadable, if any, is returned before the basic phase has finished.
     */
    private suspend fun loadWithFastFirstImpression(
        waterfall: Waterfall
    ): Either<LoadFailure, LoadableLease> {

        val fastInstances = waterfall.fastInstances
        // For example, with the toggle off or fastInstances null or empty, the basic phase runs
        // alone with no fast selection.
        if (
            !toggles.isFastFirstImpressionEnabled() ||
            fastInstances.isNullOrEmpty()
        ) {
            return loadWithPostbid(waterfall, null)
        }

        // Storing the resolver before start lets onResultReady force-complete this fast
        // resolution.
        val fastSelection = createWaterfallResolver(waterfall.useInstanceCache)
            .also { waterfallResolver = it }
            .start(
                ResolutionRequest(
                    waterfall,
                    fastInstances,
                    null,
                    placementId,
                    adType,
                    customProperties,
                    ResolutionMode.FAST
                )
            )

        val loadable = fastSelection.loadable()
        // A fast selection with no loadable is still passed on, so its results appear as secondary
        // results of the basic phase.
        return if (loadable != null) {
            loadPostbidWithLoadable(waterfall, fastSelection, loadable)
        } else {
            loadWithPostbid(waterfall, fastSelection)
        }
    }

    private suspend fun loadPostbidWithLoadable(
        waterfall: Waterfall,
        fastSelection: InstanceSelection,
        loadable: Loadable
    ): Either<LoadFailure, LoadableLease> {
        // The load result lists the fast selection as main, and BASIC is named as the secondary
        // mode with no results yet.
        val fastResult = runPhase(
            waterfall,
            ResolutionMode.FAST,
            fastSelection,
            ResolutionMode.BASIC,
            null
        )

        // Passing this as listener makes later onResultReady calls able to cut the background
        // phase short.
        val result = waterfallLoadedFactory.load(
            loadable,
            fastResult,
            this
        )
        postbidResultCallback = result
        // The fast instance is returned right away while the basic waterfall keeps resolving
        backgroundJob = scope.launch {
            // The background run repeats the basic phase, plus postbid when the waterfall has one,
            // using the fast selection. Because postbidResultCallback is already set, a successful
            // outcome replaces the loadable inside the lease the caller holds.
            loadWithPostbid(waterfall, fastSelection).also {
                if (it is Either.Success) {
                    postbidResultCallback?.attachLoadable(
                        (it.value as LoadableResult).loadable(),
                        (it.value as LoadableResult).loadResult()
                    )
                }
            }
        }
        return success(result)
    }

    private suspend fun loadWithPostbid(
        waterfall: Waterfall,
        fastSelection: InstanceSelection?
    ): Either<LoadFailure, LoadableLease> {
        // Results of the fast selection, if there is one, go into the basic request and also
        // become the secondary results of the load result.
        val basicInstanceSelection = loadBasicPhase(waterfall, fastSelection)

        val basicResult = runPhase(
            waterfall,
            ResolutionMode.BASIC,
            basicInstanceSelection,
            ResolutionMode.FAST,
            fastSelection
        )

        val nextPhase = waterfall.nextPhase
        if (nextPhase != null) {
            // Postbid moves to the background only when the toggle is on and the basic phase
            // filled. Otherwise the caller waits for the postbid outcome.
            if (XMediatorToggles.isBackgroundPostbidEnabled() && basicResult.filled) {
                backgroundJob = scope.launch {
                    resolveNextPhase(
                        basicResult,
                        nextPhase,
                        basicInstanceSelection
                    )
                }
                // The basic loadable is returned right away. The callback is set only if empty, so
                // in the fast-first background path the fast lease stays the target for the
                // postbid result.
                return basicInstanceSelection.loadable()?.let {
                    success(
                        waterfallLoadedFactory.load(
                            it,
                            basicResult,
                            this@WaterfallLoaderImpl
                        ).also { loaded ->
                            if (this.postbidResultCallback == null) this.postbidResultCallback = loaded
                        }
                    )
                } ?: error(LoadFailure.NoFill(basicResult))
            } else {
                // The postbid phase runs in the foreground, so the return waits for it.
                return resolvePostbidResult(basicResult, nextPhase, basicInstanceSelection)
            }
        } else {
            // With no next phase the basic result is final. It is reported as an ad request, and
            // the loaded result gets no listener.
            loadResultNotifier.onAdRequest(basicResult)
            return basicInstanceSelection.loadable()?.let {
                success(
                    waterfallLoadedFactory.load(
                        it,
                        basicResult,
                        null
                    )
                )
            } ?: error(LoadFailure.NoFill(basicResult))
        }
    }

    /**
     * Starts a fresh resolver over every instance in the waterfall, storing it as the current
     * resolver. When a winner exists, its name, eCPM and latency in milliseconds are saved to the
     * placement's stats for later waterfall requests.
     */
    private suspend fun loadBasicPhase(
        waterfall: Waterfall,
        fastSelection: InstanceSelection?
    ): InstanceSelection {
        val resolver = createWaterfallResolver(waterfall.useInstanceCache)
            .also { waterfallResolver = it }

        val selection = resolver.start(
            ResolutionRequest(
                waterfall,
                waterfall.instances,
                fastSelection,
                placementId,
                adType,
                customProperties,
                ResolutionMode.BASIC
            )
        )
        if (selection.hasWinner()) {
            selection.winner?.let {
                statsRepository.saveWinner(
                    WinnerStats(
                        this.placementId,
                        adType.value,
                        it.instance.name,
                        it.ecpm,
                        it.latency.inWholeMilliseconds
                    )
                )
            }
        }
        return selection
    }

    /**
     * Combines both selections into one load result. A null secondary selection contributes an
     * empty result list, and the matched configuration comes only from the main selection.
     */
    private suspend fun runPhase(
        waterfall: Waterfall,
        mainMode: ResolutionMode,
        mainSelection: InstanceSelection,
        secondaryMode: ResolutionMode,
        secondarySelection: InstanceSelection?
    ): LoadResult2 =
        internalLoadResultFactory.create(
            placementId,
            adType,
            waterfall,
            customProperties,
            mainSelection.results,
            secondarySelection?.results.orEmpty(),
            mainSelection.matched?.adapterConfiguration,
            mainMode,
            secondaryMode
        )

    /**
     * Body of the background postbid job. A successful postbid outcome is attached to the lease
     * already returned. Failures are only returned and then dropped.
     */
    private suspend fun resolveNextPhase(
        loadResult: LoadResult2,
        nextPhase: Phase,
        selection: InstanceSelection
    ) {
        logInfo("Resolve next on background")
        resolvePostbidResult(loadResult, nextPhase, selection).also {
            if (it is Either.Success) {
                postbidResultCallback?.attachLoadable(
                    (it.value as LoadableResult).loadable(),
                    (it.value as LoadableResult).loadResult()
                )
            }
        }
    }

    /**
     * Requests the next-phase waterfall from the previous load result. If that request fails, the
     * previous result is returned. Otherwise its basic phase runs and the postbid result is
     * preferred over the previous one.
     */
    private suspend fun resolvePostbidResult(
        loadResult: LoadResult2,
        nextPhase: Phase,
        selection: InstanceSelection
    ): Either<LoadFailure, LoadableLease> {
        logInfo("Resolve next phase: ${nextPhase.name}")
        // The next phase is requested with no prebid bids.
        val emptyPrebid = PrebidBid(emptyList(), emptyList())
        val stats = statsRepository.getStats(placementId)

        val nextWaterfallResult = withContext(dispatchers.io) {
            waterfallRequestFactory.invoke(loadResult, nextPhase, emptyPrebid, stats)
        }

        val nextWaterfall = nextWaterfallResult.value
        // On failure the message comes only from an Error. A success carrying a null value logs
        // "null".
        if (!nextWaterfallResult.isSuccess || nextWaterfall == null) {
            val failureMessage = if (nextWaterfallResult is Either.Error) {
                (nextWaterfallResult.error as LoadFailure.RequestError).httpError.message
            } else {
                null
            }
            XMediatorLogger.warning(Category.waterfall) { "Postbid request failed: $failureMessage." }
            logInfo("Returning previous waterfall result")
            // Here the previous result is reported as the final request, and its loadable is used
            // when present.
            loadResultNotifier.onAdRequest(loadResult)
            return selection.loadable()?.let {
                success(
                    waterfallLoadedFactory.load(
                        it,
                        loadResult,
                        null
                    )
                )
            } ?: error(LoadFailure.NoFill(loadResult))
        }

        // loadBasicPhase also records this phase's winner stats and replaces the current resolver,
        // so onResultReady now completes the postbid resolution.
        val nextSelection = loadBasicPhase(nextWaterfall, null)
        val nextResult = runPhase(
            nextWaterfall,
            ResolutionMode.BASIC,
            nextSelection,
            ResolutionMode.FAST,
            null
        )

        // Outcomes: postbid fills, so the postbid loadable wins. Postbid misses but the previous
        // phase filled, so the previous loadable wins. Both miss, so NoFill carries the postbid
        // result.
        if (nextResult.filled) {
            logInfo("Postbid fill")
            logInfo("Notifying matched - postbid phase loaded")
            XMediatorLogger.debug(Category.waterfall) { "Matched with postbidResult: $nextResult" }
            loadResultNotifier.onAdLoaded(nextResult.winningResult, nextResult)
            return nextSelection.loadable()?.let {
                success(
                    waterfallLoadedFactory.load(
                        it,
                        nextResult,
                        null
                    )
                )
            } ?: run {
                // A filled result whose selection has no loadable becomes an Unexpected request
                // error, not a no-fill.
                XMediatorLogger.error(Category.waterfall) { "Postbid fill with loadable null" }
                error(LoadFailure.RequestError(HttpError.Unexpected("Loadable null")))
            }
        } else {
            logInfo("Postbid no-fill")
            if (loadResult.filled) {
                logInfo("Notifying matched - main phase loaded")
                XMediatorLogger.debug(Category.waterfall) { "Matched with postbidResult: $nextResult" }
                // The previous phase's winning result is reported together with the postbid load
                // result.
                loadResultNotifier.onAdLoaded(loadResult.winningResult, nextResult)
                return selection.loadable()?.let {
                    success(
                        waterfallLoadedFactory.load(
                            it,
                            loadResult,
                            null
                        )
                    )
                } ?: run {
                    XMediatorLogger.error(Category.waterfall) { "Postbid no-fill - instance result with loadable null" }
                    error(LoadFailure.RequestError(HttpError.Unexpected("Loadable null")))
                }
            } else {
                logInfo("Notifying unmatched")
                XMediatorLogger.debug(Category.waterfall) { "Unmatched with postbidResult: $nextResult" }
                // Passing a null winner reports that no instance matched.
                loadResultNotifier.onAdLoaded(null, nextResult)
                return error(LoadFailure.NoFill(nextResult))
            }
        }
    }

    /**
     * Each call builds a new resolver that shares the instance loader, notifier and dispatchers,
     * and differs only in the cache chosen here.
     */
    private fun createWaterfallResolver(
        useCache: Boolean?
    ): WaterfallResolver {
        // Instance caching applies only when the waterfall asks for it and the toggle allows it
        val instanceCache: InstanceCache =
            if (useCache == true && XMediatorToggles.isInstanceCachingEnabled()) {
                instanceResolverFactory.instanceCacheFactory.create(
                    instanceResolverFactory.placementId,
                    instanceResolverFactory.adType
                )
            } else {
                XMediatorDependencies.disabledInstanceCache
            }
        return WaterfallResolver(
            instanceResolverFactory.instanceLoader,
            instanceResolverFactory.loadNotifier,
            instanceResolverFactory.dispatchers,
            instanceCache
        )
    }

    /**
     * Acts only while a background job is still active. Once the job has finished or been cleared,
     * the lease already holds its final result.
     */
    override fun onResultReady() {
        val job = backgroundJob
        if (job == null || !job.isActive) {
            return
        }
        // The job is cancelled and cleared before force-completing, so a second call returns
        // early.
        job.cancel()
        backgroundJob = null
        // Completes the pending resolution with the results gathered so far
        val forcedSelection = waterfallResolver.forceComplete()
        // With background postbid on, the handed-out result keeps its modes and only gets the
        // forced instance results. Otherwise it is also relabelled FAST main and BASIC secondary,
        // matching the fast-first background path. Either way the completed result is reattached
        // with its current loadable and reported as an ad request.
        if (XMediatorToggles.isBackgroundPostbidEnabled()) {
            postbidResultCallback?.let { param ->
                val completedResult: LoadResult2 =
                    param.loadResult().copy(instanceResults = forcedSelection.results)

                param.attachLoadable(
                    param.loadable(),
                    completedResult
                )
                loadResultNotifier.onAdRequest(completedResult)
            }
        } else {
            postbidResultCallback?.let { param ->
                val completedResult: LoadResult2 =
                    param.loadResult().copy(
                        instanceResults = forcedSelection.results,
                        mainResolutionMode = ResolutionMode.FAST,
                        secondaryResolutionMode = ResolutionMode.BASIC
                    )

                param.attachLoadable(
                    param.loadable(),
                    completedResult
                )
                loadResultNotifier.onAdRequest(completedResult)
            }
        }
    }
}
