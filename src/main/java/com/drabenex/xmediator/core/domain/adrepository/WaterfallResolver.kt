/*
 * Runs a list of ad instances one after another and suspends the caller until one instance
 * succeeds or none are left. runWaterfall builds an AdInstanceRepository from the request, which
 * may first be narrowed to one network. It stores the caller's continuation and starts
 * proceedToNextInstance. Each instance loader reports back through the WaterfallObserver
 * callbacks: a success ends the run, and a valid failure records the failure and moves on to the
 * next instance. buildResult cancels any remaining jobs, offers leftover instances to the instance
 * cache and resumes the caller with the final AdapterState. The finished flag, checked under lock,
 * stops late callbacks from moving on or finishing a second time.
 */
package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.di.XMediatorDependencies
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.waterfall.InternalLoadResultFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterLoaderFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterState
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallInitializer
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallInstanceResolutionInfo
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallObserver
import com.drabenex.xmediator.core.domain.waterfall.actions.isValidLoad
import com.drabenex.xmediator.core.domain.waterfall.actions.waterfallArTag
import com.drabenex.xmediator.core.domain.waterfall.entities.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CacheEntry
import com.drabenex.xmediator.core.domain.waterfall.entities.result.FailureReason
import com.drabenex.xmediator.core.domain.waterfall.entities.result.BidDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolutionMode
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.cacheKeysOf
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCache
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import okhttp3.internal.toImmutableList

internal class WaterfallResolver(
    private val timeProvider: TimeProvider,
    private val uuid: String,
    private val adapterLoaderFactory: AdapterLoaderFactory,
    private val adCacheService: AdCacheService,
    private val configCacheService: InstanceCache,
    private val internalLoadResultFactory: InternalLoadResultFactory,
) : WaterfallObserver {
    /**
     * Set by runWaterfall before anything else reads it; a callback or proceedToNextInstance that
     * runs earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var waterfallResolverHelper: AdInstanceRepository
    /**
     * Built from the caller's coroutine context, so the instance jobs launched here are children
     * of the caller's job and are cancelled along with it.
     */
    private lateinit var coroutineScope: CoroutineScope

    private var result: AdapterState? = null
    /**
     * Becomes true once a success is handled or the pending instances run out; callbacks check it
     * under lock and ignore anything that arrives later.
     */
    private var finished: Boolean = false
    /**
     * The continuation of the suspended runWaterfall caller, which buildResult resumes.
     */
    private var pendingContinuation: SafeContinuation<AdapterState>? = null

    var customProperties: CustomProperties = CustomProperties()
        private set

    private val lock = Any()

    /**
     * The ad lifecycle id of the current request; it appears in every log line and is passed to
     * isValidLoad to match failure callbacks to this load.
     */
    private var lid = ""

    private var logPrefix = ""

    /**
     * The repository and scope must be set before the callback starts, because
     * proceedToNextInstance reads both. The call returns only when buildResult resumes the stored
     * continuation.
     */
    internal suspend fun runWaterfall(
        request: WaterfallRequest,
    ): AdapterState {
        createResolverHelper(request)
        coroutineScope = CoroutineScope(coroutineContext)
        // The continuation is stored before proceedToNextInstance runs, so an empty instance list,
        // which reaches buildResult at once, still has a continuation to resume.
        return wrapCallback(coroutineContext) { continuation ->
            pendingContinuation = continuation
            proceedToNextInstance()
        }
    }

    private suspend fun createResolverHelper(request: WaterfallRequest) {
        request.apply {
            val requestWaterFall = waterfall
            val requestAdapterConfigurations = adapterConfigurations
            val requestAdapterState = adapterState

            // Filtering happens before the repository is built, so only the selected network's
            // instances enter the waterfall.
            val adapterConfigurations = filterSelectedNetwork(requestAdapterConfigurations)

            val requestWithAdapterConfigurations = withAdapterConfigurations(adapterConfigurations)

            waterfallResolverHelper = AdInstanceRepository(
                requestWithAdapterConfigurations,
                adCacheService,
                configCacheService,
                internalLoadResultFactory,
            )
            lid = requestWaterFall.adLifecycle.id
            result = requestAdapterState
            // Inside apply, a bare customProperties refers to the request, so the qualifier is
            // needed to assign the resolver's own field.
            this@WaterfallResolver.customProperties = customProperties
            // The resolution mode value in parentheses, e.g. a value of x gives "(x)".
            logPrefix = "(${resolutionMode.value})"
        }
    }

    /**
     * Returns the list unchanged when live testing is off or the selection is null or blank.
     * Otherwise it keeps, in order, each config whose name equals the selection exactly: configs
     * A, B, A with selection "A" give [A, A]. No match gives an empty list, and the waterfall then
     * ends at once with no winner.
     */
    private suspend fun filterSelectedNetwork(
        adapterConfigurations: List<AdapterConfiguration>,
    ): List<AdapterConfiguration> {
        if (!XMediatorToggles.liveTestingEnabled) return adapterConfigurations

        val getSelectedNetwork: GetSelectedNetwork by XMediatorDependencies.getSelectedNetwork
        val selectedNetwork = getSelectedNetwork.execute()

        if (selectedNetwork.isNullOrBlank()) return adapterConfigurations

        val filteredConfigs = ArrayList<AdapterConfiguration>()
        for (config in adapterConfigurations) {
            if (config.name == selectedNetwork) {
                filteredConfigs.add(config)
            }
        }
        return filteredConfigs
    }

    /**
     * A new loader is created for each instance. The job is registered under the adapter config id
     * so that the success and failure handlers and buildResult can remove or cancel it, and join
     * keeps the outer coroutine alive until the loader finishes.
     */
    private suspend fun launchInstanceJob(instance: WaterfallInstanceResolutionInfo) {
        val action = adapterLoaderFactory.create()
        val job =
            coroutineScope.launch {
                action.execute(
                    instance,
                    this@WaterfallResolver,
                )
            }.apply {
                // Runs on every completion, but onJobCompletion acts only on cancellation, such as
                // buildResult cancelling leftover jobs.
                invokeOnCompletion { onJobCompletion(action, it) }
            }

        // Keyed by adapter configuration id, so a second instance with the same id replaces the
        // earlier job entry.
        waterfallResolverHelper.jobs[instance.adapterConfiguration.id] = job
        job.join()
    }

    private fun buildResult(): AdapterState {
        waterfallResolverHelper.run {
            // Cancelling first stops every loader still running once the result is decided; each
            // cancelled job then reaches onJobCompletion with a CancellationException.
            jobs.forEach { it.value.cancel() }
            jobs.clear()

            // Pending server bidding instances and the cacheable ones are offered to the instance cache
            val failedInstances = pendingInstances.toList()
                .filter { it.adapterConfiguration.partnerMode == PartnerMode.SERVER_BIDDING }
                .map {
                    it.withLoadError(
                        loadError = when (it.adapterConfiguration.partnerMode.ordinal) {
                            1 -> FailureReason.CLIENT_BIDDING
                            2 -> FailureReason.SERVER_BIDDING
                            else -> FailureReason.WATERFALL_RESULT
                        },
                    )
                }
                .plus(alreadyLoadedResults)
                .map { CacheEntry(it, cacheKeysOf(it.adapterConfiguration)) }
            // The cache receives a new ArrayList copy of the entries.
            instanceCache.tryAddInstances(ArrayList(failedInstances))

            // Instances still pending when the run ends are recorded as Unresolved bids, after the
            // cache has been offered its entries.
            results.addAll(pendingInstances.map { BidDetails.Unresolved(it.toInstanceResult()) })

            // Null when no instance succeeded; the winner bid, its price and its resolution info
            // are then all null.
            val result = instanceResult
            val winnerBid = result?.bid
            val winnerPrice = winnerBid?.bidPrice
            // The cache threshold takes the winner's price, or null, except in FAST mode, where it
            // is left untouched.
            if (loadMode != ResolutionMode.FAST) {
                instanceCache.setThreshold(winnerPrice)
            }

            val adapterState = AdapterState(
                results.toImmutableList(),
                winnerBid,
                result?.resolutionInfo,
                result,
            )
            // Resumes the suspended runWaterfall caller with the same state this method returns.
            pendingContinuation?.resume(adapterState)
            return adapterState
        }
    }

    /**
     * NonCancellable lets action.cancel start even when the scope's own job is already cancelled,
     * since the launched coroutine no longer depends on that job.
     */
    private fun onJobCompletion(
        action: WaterfallInitializer,
        throwable: Throwable?,
    ) {
        if (throwable is CancellationException)
            coroutineScope.launch(NonCancellable) {
                action.cancel()
            }
    }

    /**
     * A cached instance matching the head of the pending list is preferred. The head is removed
     * here only when findCachedInstance returns null.
     */
    internal fun proceedToNextInstance() {
        val instance =
            waterfallResolverHelper.findCachedInstance(
                waterfallResolverHelper.pendingInstances.firstOrNull(),
            ) ?: waterfallResolverHelper.pendingInstances.removeFirstOrNull()

        // currentInstance is updated only for instances that have an origin.
        if (instance?.origin != null) {
            waterfallResolverHelper.currentInstance = instance
        }

        if (instance != null) {
            // The job runs in a new coroutine, so callers, including callbacks that hold lock,
            // return without waiting for the load.
            coroutineScope.launch {
                launchInstanceJob(instance)
            }
        } else {
            // Nothing is left to try, so the run ends here; with no earlier success the state has
            // no winner.
            finished = true
            buildResult()
        }
    }

    private fun logDebug(message: () -> String) =
        XMediatorLogger.debug(Category.waterfallArTag) { formatDebugLog(message) }

    private fun logInfo(message: () -> String) =
        XMediatorLogger.info(Category.waterfallArTag) { formatInfoLog(message) }

    /**
     * With prefix "(x)", lid L1 and uuid U, message m becomes "(x) (lid:L1) (U) m".
     */
    private fun formatDebugLog(message: () -> String) = "$logPrefix (lid:$lid) ($uuid) ${message()}"

    private fun formatInfoLog(message: () -> String) = "$logPrefix (lid:$lid) ($uuid) ${message()}"

    /**
     * For example, "Net instance failed after 120 ms: " followed by the failure reason.
     */
    private fun failureMessage(failure: WaterfallResult.Failure): String {
        val instanceName = failure.resolutionInfo.adapterConfiguration.name
        val durationMs = failure.durationMs
        return "$instanceName instance failed after $durationMs ms: ${failure.reason}"
    }

    /**
     * The creative id and sub network are appended only when they are non-null.
     */
    private fun describeSuccess(success: WaterfallResult.Success): String {
        val message = StringBuilder()
        message.append(
            "(idd:${success.resolutionInfo.adapterConfiguration.id}) ${success.resolutionInfo.adapterConfiguration.name} " +
                "instance success after ${success.durationMs} ms. CPM: ${success.resolutionInfo.adapterConfiguration.cpm}",
        )
        success.adapterLoadInfo.creativeId?.let { message.append(" CreativeId: $it") }
        success.adapterLoadInfo.subNetwork?.let { message.append(" Sub network: $it") }
        return message.toString()
    }

    private fun logSuccess(success: WaterfallResult.Success) = logInfo { describeSuccess(success) }

    /**
     * Logging happens outside the lock, so duplicate successes are still logged, but only the
     * first one sets finished and builds the result. The winner's job is removed before
     * buildResult, so the cancel loop there does not cancel the winning loader.
     */
    fun handleSuccess(success: WaterfallResult.Success) {
        logSuccess(success)
        synchronized(lock) {
            if (!finished) {
                finished = true
                waterfallResolverHelper.run {
                    val now = timeProvider.now()
                    val adInstanceError =
                        success.resolutionInfo.withLoadError(loadError = FailureReason.WATERFALL_RESULT)
                    val successResult = success.withResolutionInfo(resolutionInfo = adInstanceError)
                    instanceResult = successResult
                    addSuccessInstance(
                        success = successResult,
                        timestamp = now,
                    )
                    jobs.remove(success.resolutionInfo.adapterConfiguration.id)
                    buildResult()
                }
            }
        }
    }

    override suspend fun notify(success: WaterfallResult.Success) {
        // When the repository takes the success into its cache, the waterfall keeps running;
        // otherwise that success becomes the winner.
        if (waterfallResolverHelper.tryCacheInstance(success)) return
        handleSuccess(success)
    }

    /**
     * A failure counts only while the run is unfinished and isValidLoad accepts it against the
     * active load and lid. It is then recorded, its job entry is dropped and the next instance
     * starts.
     */
    override fun addListener(failure: WaterfallResult.Failure) {
        logDebug { failureMessage(failure) }
        synchronized(lock) {
            if (!finished) {
                val resolutionInfo = failure.resolutionInfo
                val activeLoad = waterfallResolverHelper.activeLoad.get()?.instance
                val isValidLoad = isValidLoad(resolutionInfo, activeLoad, lid)
                if (isValidLoad) {
                    waterfallResolverHelper.run {
                        addFailure(failure)
                        jobs.remove(resolutionInfo.adapterConfiguration.id)
                        proceedToNextInstance()
                    }
                }
            }
        }
    }

    /**
     * Same check as addListener, but the failure is not logged and its job entry stays in jobs
     * until buildResult clears it.
     */
    override fun removeListener(failure: WaterfallResult.Failure) {
        synchronized(lock) {
            if (!finished) {
                val resolutionInfo = failure.resolutionInfo
                val activeLoad = waterfallResolverHelper.activeLoad.get()?.instance
                val isValidLoad = isValidLoad(resolutionInfo, activeLoad, lid)
                if (isValidLoad) {
                    waterfallResolverHelper.run {
                        addFailure(failure)
                        proceedToNextInstance()
                    }
                }
            }
        }
    }
}
