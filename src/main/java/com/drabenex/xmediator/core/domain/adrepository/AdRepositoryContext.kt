/*
 * Drives one ad load for a placement. It fetches a waterfall on the IO dispatcher, resolves it on
 * the computation dispatcher and turns the chosen adapter state into a LoadableResult or a
 * LoadFailure. Resolution can make two passes over the same waterfall: a fast-impression pass over
 * waterfall.fastImpressionInstances, then a basic pass over waterfall.instances that receives the
 * fast state as its postbid instance. Loaded states are wrapped by the WaterfallLoader, and their
 * winning instance is added to the AdCacheService. When the waterfall names a next phase, a second
 * fetch and basic pass run, and which result matched decides what is returned. execute stores
 * customProperties, which every later request reads, so execute must run before loadPhase.
 */
package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.di.XMediatorDependencies
import com.drabenex.xmediator.core.domain.adrepository.entities.toAdCacheType
import com.drabenex.xmediator.core.domain.adrepository.utils.adRepositoryLog
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.isSuccess
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.core.value
import com.drabenex.xmediator.core.domain.prebid.entities.PrebidBid
import com.drabenex.xmediator.core.domain.stats.BidEvent
import com.drabenex.xmediator.core.domain.stats.StatsRecorder
import com.drabenex.xmediator.core.domain.tracking.AdTrackingAction
import com.drabenex.xmediator.core.domain.waterfall.InternalLoadResultFactory
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterState
import com.drabenex.xmediator.core.domain.waterfall.actions.TimeMeasuredWaterfall
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallLoader
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallStep
import com.drabenex.xmediator.core.domain.waterfall.actions.waterfallActionsLog
import com.drabenex.xmediator.core.domain.waterfall.entities.LifecycleInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdRequest2
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CacheEntry
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult
import com.drabenex.xmediator.core.domain.adrepository.entities.PlacementInstance
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdClosedResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceValue
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadOutcome
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Phase
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolutionMode
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResultListener
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCache
import com.drabenex.xmediator.core.domain.waterfall.logging.waterfallLog
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.withContext

/**
 * Holds the collaborators for one load. The constructor's internalLoadResultFactory builds the
 * LoadResult2 values that are tracked and returned, while each WaterfallResolver gets its own
 * factory built from the global stats repository.
 */
internal class AdRepositoryContext(
    private val placementId: String,
    val waterfallRequestFactory: AdRequest2,
    val waterfallRepository: WaterfallRepository,
    private val dispatchers: CoroutineDispatchers,
    val timeProvider: TimeProvider,
    val statsRepository: StatsRecorder,
    private val uuid: String,
    private val loadResultNotifier: AdTrackingAction,
    private val adType: AdType,
    private val instanceResolverFactory: TimeMeasuredWaterfall,
    private val adCacheService: AdCacheService,
    private val waterfallLoadedFactory: WaterfallLoader,
    private val internalLoadResultFactory: InternalLoadResultFactory,
) : WaterfallStep, ResultListener {

    private val toggles: XMediatorToggles = XMediatorToggles

    init {
        createWaterfallContext()
    }

    override fun onResultReady() {
    }

    /**
     * Maps the fast cache entries to their adapter configurations; a null list skips the debug
     * line that names fast instances.
     */
    fun logWaterfallInstances(waterfall: Waterfall, fastInstances: List<CacheEntry>?) =
        logWaterfallStart(waterfall, fastInstances?.mapTo(ArrayList()) { it.info.adapterConfiguration })

    /**
     * A new resolver is built for every pass, so no resolver state carries over between the fast,
     * basic and postbid passes; only the instance cache handed to it may be shared.
     */
    private fun createWaterfallContext(useInstanceCaching: Boolean? = null): WaterfallResolver {
        return instanceResolverFactory.let {
            WaterfallResolver(
                timeProvider = timeProvider,
                uuid = uuid,
                adapterLoaderFactory = it.adapterLoaderFactory,
                adCacheService = adCacheService,
                configCacheService = createInstanceCache(useInstanceCaching),
                internalLoadResultFactory = InternalLoadResultFactory(XMediatorDependencies.statsRepository.value)
            )
        }
    }

    /**
     * Only an explicit true, together with the global toggle, gives a cache keyed by ad type and
     * the resolver factory's size; false, null or a disabled toggle all fall back to the shared
     * instance caching service from XMediatorDependencies.
     */
    private fun createInstanceCache(useInstanceCaching: Boolean?): InstanceCache {
        return if (useInstanceCaching == true && XMediatorToggles.isInstanceCachingEnabled) {
            instanceResolverFactory.let {
                it.adInstanceCacheServiceFactory.instanceCacheFor(adType, it.size)
            }
        } else {
            XMediatorDependencies.instanceCachingService.value
        }
    }

    /**
     * Replaced on each execute call and copied into every WaterfallRequest and LoadResult2 built
     * afterwards, so a later execute changes what the following passes send.
     */
    var customProperties = CustomProperties()
        private set

    override suspend fun execute(
        lifecycleInfo: LifecycleInfo,
        prebidBid: PrebidBid,
        customProperties: CustomProperties
    ): Either<LoadFailure, LoadableResult> {
        this.customProperties = customProperties
        // The placement is started before its stats are read, and those stats go with the first
        // waterfall fetch.
        statsRepository.startPlacement(placementId)
        val stats = statsRepository.placementStats(placementId)
        val lid = lifecycleInfo.lid

        // Only the network fetch runs on the IO dispatcher; the Either it returns decides between
        // loading the waterfall and reporting a failure.
        val waterfallResult = withContext(dispatchers.io.value) {
            FetchWaterfall(placementId, adType, waterfallRequestFactory, waterfallRepository, dispatchers)(
                prebidBid,
                stats,
                lifecycleInfo,
                customProperties
            )
        }

        return when (waterfallResult) {
            is Either.Success -> withContext(dispatchers.computation.value) {
                loadPhase(waterfallResult.value)
            }
            is Either.Error -> {
                // The fetch error is tracked under this lifecycle id as a RequestError, then
                // returned unchanged as the load failure.
                loadResultNotifier.trackError(lid, waterfallResult.error as LoadFailure.RequestError)
                error(waterfallResult.error)
            }
        }
    }

    suspend fun loadPhase(waterfall: Waterfall): Either<LoadFailure, LoadableResult> {

        // The fast pass runs first because its state is handed to the basic pass as the postbid
        // instance; it is null when the toggle is off or there are no fast instances.
        val fastImpressionInstance = getFastFirstImpressionInstance(waterfall)
        val basicInstance = postbidFill(waterfall, fastImpressionInstance)

        // The fast impression instance wins only when it has a bid price and the basic one has none
        val loadResult = if (fastImpressionInstance != null &&
            fastImpressionInstance.hasBidPrice() &&
            basicInstance.hasBidPrice().not()
        ) {
            // Example: a fast state with a bid price and a basic state with none loads FAST as
            // primary and BASIC as the other result. If both have prices, say 1.2 and 0.8, the
            // basic branch below is taken, because the prices are never compared.
            loadInstance(
                waterfall,
                ResolutionMode.FAST,
                fastImpressionInstance,
                ResolutionMode.BASIC,
                basicInstance
            )
        } else {
            // When the fast state is null, otherBidDetails becomes an empty list inside
            // loadInstance.
            loadInstance(
                waterfall,
                ResolutionMode.BASIC,
                basicInstance,
                ResolutionMode.FAST,
                fastImpressionInstance
            )
        }

        // With a next phase, the same winner rule picks the adapter state whose loadable is
        // returned when only the first phase matched.
        return waterfall.nextPhase?.let {
            resolvePhase(
                loadResult,
                it,
                if (fastImpressionInstance != null &&
                    fastImpressionInstance.hasBidPrice() &&
                    basicInstance.hasBidPrice().not()
                ) {
                    fastImpressionInstance
                } else {
                    basicInstance
                }
            )
        } ?: run {
            // Without a next phase, the first-phase result is tracked and becomes the final
            // answer.
            loadResultNotifier.trackLoadResult(loadResult)

            (basicInstance.loadable ?: fastImpressionInstance?.loadable)?.let {
                // The basic loadable is preferred even when the fast state won the selection
                // above. The fast one is used only when basic has none, and NoFill carries the
                // load result when neither has a loadable.
                success(
                    waterfallLoadedFactory.load(
                        loadable = it,
                        result = loadResult,
                        waterfallMatched = null
                    )
                )
            } ?: error(LoadFailure.NoFill(loadResult))
        }
    }

    /**
     * Caches a state that produced a loadable. It builds the state's LoadResult2 with the opposite
     * mode as otherResult and no other bid details, wraps it with the WaterfallLoader and adds the
     * winning instance to the ad cache. A state without a loadable is left alone.
     */
    private suspend fun loadWithPriority(
        basicInstance: AdapterState,
        waterfall: Waterfall,
        fastFirstImpression: ResolutionMode
    ) {
        basicInstance.loadable?.let { loadable ->
            val loadResult =
                loadInstance(
                    waterfall,
                    fastFirstImpression,
                    basicInstance,
                    if (fastFirstImpression == ResolutionMode.BASIC) {
                        ResolutionMode.FAST
                    } else {
                        ResolutionMode.BASIC
                    },
                    null
                )

            val loaded =
                waterfallLoadedFactory.load(loadable = loadable, result = loadResult, waterfallMatched = null)

            // Nothing is cached when the loaded result has no winning instance resolution; the
            // cache answer is only logged.
            adClosedResultOf(loaded)?.let {
                val result = adCacheService.addToCache(it)
                XMediatorLogger.info(Category.adRepositoryLog) {
                    "${adType.toAdCacheType(null)}(ap_resolver) Added instance of $fastFirstImpression on cache: $result, instance = $it"
                }
            }
        }
    }

    /**
     * The fast pass resolves only the fast-impression configurations, with no postbid instance,
     * and caches its winner at once, before the basic pass starts.
     */
    private suspend fun loadFastImpressionInstance(waterfall: Waterfall, fastFirstImpressionInstances: ArrayList<AdapterConfiguration>): AdapterState {
        val waterfallContext = createWaterfallContext(waterfall.serverBidsInstanceCaching)

        val state = waterfallContext.runWaterfall(
            WaterfallRequest(
                waterfall = waterfall,
                priorityInstances = fastFirstImpressionInstances,
                postbidInstance = null,
                placementId = placementId,
                adType = adType,
                customProperties = customProperties,
                resolvingFor = ResolutionMode.FAST
            )
        )

        // The state is returned even after caching, so loadPhase can compare it with the basic
        // state and reuse its loadable.
        loadWithPriority(state, waterfall, ResolutionMode.FAST)
        return state
    }

    /**
     * Returns null when the fast first impression toggle is off or the waterfall's fast list is
     * null or empty; loadPhase then runs the basic pass alone.
     */
    private suspend fun getFastFirstImpressionInstance(waterfall: Waterfall): AdapterState? {
        val fastFirstImpressionInstances = waterfall.fastImpressionInstances
        return if (toggles.isFastFirstImpressionEnabled &&
            fastFirstImpressionInstances.isNullOrEmpty().not()
        ) {
            // The non-null assertion holds because this branch requires a non-empty list.
            loadFastImpressionInstance(waterfall, ArrayList(fastFirstImpressionInstances!!.map { it.info.adapterConfiguration }))
        } else {
            null
        }
    }

    /**
     * Runs the basic pass over waterfall.instances with the given state as the postbid instance.
     * It records a bid event when a price resolved, then caches the result unless the result
     * reuses that postbid loadable.
     */
    private suspend fun postbidFill(
        waterfall: Waterfall,
        postbidInstance: AdapterState?
    ): AdapterState {
        // The waterfall's serverBidsInstanceCaching flag picks between a per-type instance cache
        // and the shared one.
        val waterfallContext = createWaterfallContext(waterfall.serverBidsInstanceCaching)

        val state = waterfallContext.runWaterfall(
            WaterfallRequest(
                waterfall = waterfall,
                priorityInstances = waterfall.instances,
                postbidInstance = postbidInstance,
                placementId = placementId,
                adType = adType,
                customProperties = customProperties,
                resolvingFor = ResolutionMode.BASIC
            )
        )

        // Only states with a bid price produce a BidEvent, carrying the resolution name, the price
        // and the bid duration in whole milliseconds.
        if (state.hasBidPrice()) {
            state.bidPrice?.let {
                statsRepository.recordBid(
                    BidEvent(
                        placementId,
                        adType.value,
                        it.resolution.name,
                        it.price,
                        it.duration.inWholeMilliseconds
                    )
                )
            }
        }

        loadIfNotCached(postbidInstance, state, waterfall)
        return state
    }

    private suspend fun loadIfNotCached(
        postbidInstance: AdapterState?,
        result: AdapterState,
        waterfall: Waterfall
    ) {
        // When the basic pass ends on the same loadable the fast pass produced, that loadable was
        // already added to the cache by loadFastImpressionInstance, so only a log line is written.
        // The comparison uses the loadable's equals.
        if (postbidInstance?.loadable != null && result.loadable == postbidInstance.loadable) {
            XMediatorLogger.info(Category.adRepositoryLog) {
                "${adType.toAdCacheType(null)}(ap_resolver) Instance ignored because already cached = (iid:" +
                    "${result.bidPrice?.resolution?.id}) name: ${result.bidPrice?.resolution?.name}"
            }
        } else {
            // Any other outcome, including a basic result with no loadable, goes through
            // loadWithPriority; that method skips states without a loadable.
            loadWithPriority(result, waterfall, ResolutionMode.BASIC)
        }
    }

    /**
     * Builds the LoadResult2 from the primary state's bid details and adapter configuration, and
     * adds the other state's bid details, or an empty list when there is no other state.
     */
    private suspend fun loadInstance(
        waterfall: Waterfall,
        resolvingFor: ResolutionMode,
        loadResult: AdapterState,
        otherResult: ResolutionMode,
        otherAdapterState: AdapterState?
    ): LoadResult2 {
        return internalLoadResultFactory.create(
            placementId = placementId,
            adType = adType,
            waterfall = waterfall,
            customProperties = customProperties,
            bidDetails = loadResult.bidDetails,
            otherBidDetails = otherAdapterState?.bidDetails ?: emptyList(),
            adapterConfiguration = loadResult.resolutionInfo?.adapterConfiguration,
            resolvingFor = resolvingFor,
            otherResult = otherResult
        )
    }

    /**
     * Fetches the next phase using the first load result. A matched postbid pass returns the
     * postbid loadable. Failing that, a matched first load returns the first-phase adapter state's
     * loadable; otherwise the result is NoFill. When the fetch fails or returns no waterfall, the
     * first-phase result is tracked and returned as in a single-phase load.
     */
    private suspend fun resolvePhase(
        loadResult: LoadResult2,
        it: Phase,
        adapterState: AdapterState
    ): Either<LoadFailure, LoadableResult> {
        XMediatorLogger.info(Category.waterfallLog) { "Resolve next phase: ${it.name}" }

        // An empty PrebidBid is sent, so the phase request carries no prebid bids.
        val topPrice = PrebidBid(listOf(), listOf())
        val stats = statsRepository.placementStats(placementId)
        val postbidWaterfall = withContext(dispatchers.io.value) {
            FetchWaterfall(placementId, adType, waterfallRequestFactory, waterfallRepository, dispatchers)(
                topPrice,
                stats,
                loadResult,
                it,
                customProperties
            )
        }

        val result = postbidWaterfall.value

        return if (postbidWaterfall.isSuccess() && result != null) {
            // The postbid pass has no fast state to compare with, so its result always goes
            // through loadWithPriority and is offered to the cache.
            val postbidState = postbidFill(result, null)

            val postPhaseLoadResult = loadInstance(
                result,
                ResolutionMode.BASIC,
                postbidState,
                ResolutionMode.FAST,
                null
            )

            if (postPhaseLoadResult.isMatched) {
                XMediatorLogger.info(Category.waterfallLog) { "Postbid fill - Notifying matched - postbid phase loaded" }
                XMediatorLogger.debug(Category.waterfallLog) { "Matched with postbidResult: $postPhaseLoadResult" }
                loadResultNotifier.trackLoadResult(phase = postPhaseLoadResult.phase, result = postPhaseLoadResult)
                // A matched phase without a loadable becomes a RequestError that wraps an
                // Unexpected HTTP error.
                postbidState.loadable?.let {
                    waterfallLoadedFactory
                        .load(loadable = it, result = postPhaseLoadResult, waterfallMatched = null)
                        .let { res -> return success(res) }
                } ?: run {
                    XMediatorLogger.error(Category.waterfallLog) { "Postbid fill with loadable null" }
                    return error(LoadFailure.RequestError(HttpError.Unexpected("Loadable null")))
                }
            } else {
                XMediatorLogger.info(Category.waterfallLog) { "Postbid no-fill" }
                if (loadResult.isMatched) {
                    XMediatorLogger.info(Category.waterfallLog) { "Notifying matched - main phase loaded" }
                    XMediatorLogger.debug(Category.waterfallLog) { "Matched with postbidResult: $postPhaseLoadResult" }
                    // The tracked phase comes from the first load, while the tracked result is the
                    // postbid one.
                    loadResultNotifier.trackLoadResult(phase = loadResult.phase, result = postPhaseLoadResult)
                    // The loadable comes from the adapter state chosen in loadPhase, but it is
                    // wrapped with the first-phase load result.
                    return adapterState.loadable?.let {
                        waterfallLoadedFactory
                            .load(loadable = it, result = loadResult, waterfallMatched = null)
                            .let { success(it) }
                    } ?: run {
                        XMediatorLogger.error(Category.waterfallLog) { "Postbid no-fill - instance result with loadable null" }
                        error(LoadFailure.RequestError(HttpError.Unexpected("Loadable null")))
                    }
                } else {
                    XMediatorLogger.info(Category.waterfallLog) { "Notifying unmatched" }
                    XMediatorLogger.debug(Category.waterfallLog) { "Unmatched with postbidResult: $postPhaseLoadResult" }
                    // An unmatched outcome is tracked with no phase, and its NoFill carries the
                    // postbid load result.
                    loadResultNotifier.trackLoadResult(phase = null, result = postPhaseLoadResult)
                    return error(LoadFailure.NoFill(postPhaseLoadResult))
                }
            }
        } else {
            // Only an Either.Error has a message to log; a success that carries a null waterfall
            // logs null.
            val errorDescription = if (postbidWaterfall is Either.Error) {
                (postbidWaterfall.error as LoadFailure.RequestError).httpError.message
            } else {
                null
            }
            XMediatorLogger.warning(Category.waterfallLog) { "Postbid request failed: $errorDescription." }
            XMediatorLogger.info(Category.waterfallLog) { "Returning previous waterfall result" }
            // The first-phase result is tracked here because neither the fetch nor a postbid pass
            // produced anything to report.
            loadResultNotifier.trackLoadResult(loadResult)
            loadResult.let { result ->
                adapterState.loadable?.let {
                    success(
                        waterfallLoadedFactory.load(loadable = it, result = result, waterfallMatched = null)
                    )
                } ?: error(LoadFailure.NoFill(result))
            }
        }
    }

    /**
     * The info line counts fast instances from the waterfall itself, while the debug list of fast
     * names comes from the parameter and is skipped when that is null.
     */
    fun logWaterfallStart(waterfall: Waterfall, fastImpressionInstances: ArrayList<AdapterConfiguration>?) {
        XMediatorLogger.info(Category.waterfallActionsLog) {
            val fastInstances = waterfall.fastImpressionInstances?.let { " and ${it.size} fast instances" } ?: ""
            "(${adType.value}) (lid:${waterfall.lifecycleInfo.lid}) ($uuid) Starting waterfall ${waterfall.id} " +
                "with ${waterfall.instances.size} instances$fastInstances"
        }
        // Instance names are written only at debug level, so the info line stays one short summary
        // per waterfall.
        XMediatorLogger.debug(Category.waterfallActionsLog) {
            "(${adType.value}) (lid:${waterfall.lifecycleInfo.lid}) ($uuid) Waterfall instances [ " +
                "${waterfall.instances.joinToString(", ") { it.name }} ]"
        }
        if (fastImpressionInstances != null) {
            XMediatorLogger.debug(Category.waterfallActionsLog) {
                "(${adType.value}) (lid:${waterfall.lifecycleInfo.lid}) ($uuid) Waterfall fast impression instances [ " +
                    "${fastImpressionInstances.joinToString(", ") { it.name }} ]"
            }
        }
    }

    /**
     * The cache entry for a loaded lease: its winning instance of this placement. Null when the
     * result has no winner.
     */
    private fun adClosedResultOf(loaded: LoadableResult): AdClosedResult? =
        loaded.result.winningResult?.instanceResolution?.let { winner ->
            AdClosedResult(
                adInstance = PlacementInstance(
                    winner.name,
                    winner.id,
                    InstanceValue(winner.ecpm ?: 0f, winner.priority),
                    placementId
                ),
                outcome = LoadOutcome(loadable = loaded.loadable, loadResult = loaded.result),
            )
        }
}
