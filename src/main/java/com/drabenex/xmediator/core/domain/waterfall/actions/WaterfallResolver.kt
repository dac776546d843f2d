/*
 * Runs one waterfall load, trying the request's adapters one at a time. Each loader runs in a
 * child coroutine and reports back through this class's WaterfallObserver callbacks. start builds
 * a helper that owns the queue of resolutions, the results, the running jobs and the current
 * instance, then suspends until complete() resumes the continuation. Failure callbacks that match
 * the current instance pick the next resolution and launch it; a success, an empty queue or
 * forceComplete ends the run. When it ends, pending jobs are cancelled, queued server-bidding
 * entries and reusable instances are written to the instance cache, and later callbacks are
 * ignored through the finished flag under the lock.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult.FailureResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult.SuccessResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.BidDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CacheEntry
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CacheKeys
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Origin
import com.drabenex.xmediator.core.domain.waterfall.entities.result.OriginType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolutionMode
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCache
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.di.XMediatorDependencies
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlin.coroutines.coroutineContext
import okhttp3.internal.toImmutableList
import java.util.concurrent.CancellationException

/**
 * Each instance serves one start call. Its lateinit fields are filled by start and launchNext,
 * which is why forceComplete first checks whether the helper exists.
 */
@Suppress("LongParameterList")
internal class WaterfallResolver(
    private val timeProvider: TimeProvider,
    private val uuid: String,
    private val adapterLoaderFactory: AdapterLoaderFactory,
    private val configCacheService: InstanceCache,
) : WaterfallObserver {

    /**
     * Built from the caller's coroutine context in start, so loaders launched here are children of
     * the caller's Job and are cancelled with it.
     */
    private lateinit var coroutineScope: CoroutineScope
    /**
     * Set inside wrapCallback by launchNext; complete resumes it with the final selection, which
     * becomes start's return value.
     */
    private lateinit var continuation: SafeContinuation<InstanceSelection>
    /**
     * Rebuilt on each start from the network-filtered adapters; holds the queue, results, jobs,
     * current instance and success.
     */
    private lateinit var waterfallResolverHelper: WaterfallResolverHelper
    private lateinit var result: InstanceSelection

    /**
     * Once true, every callback and forceComplete returns without advancing or completing again.
     */
    private var finished = false
    private val lock = Any()
    /**
     * Empty until prepareResolution copies the waterfall's load id; it appears in logs and is used
     * to match callbacks to this load.
     */
    private var loadId: String = ""
    private var customProperties: CustomProperties = CustomProperties()
    private var logPrefix: String = ""

    /**
     * prepareResolution must run first because launchNext reads the helper. wrapCallback suspends
     * until complete resumes the continuation, so the caller gets a selection only once the run
     * has ended.
     */
    suspend fun start(request: WaterfallRequest): InstanceSelection {
        prepareResolution(request)
        coroutineScope = CoroutineScope(coroutineContext)
        return wrapCallback(coroutineContext) { launchNext(continuation = it) }
    }

    private suspend fun prepareResolution(request: WaterfallRequest) {
        val waterfall = request.waterfall
        val selection = request.selection
        val adapters = filterBySelectedNetwork(request.adapters)
        this.waterfallResolverHelper = WaterfallResolverHelper(
            request = request.withAdapters(adapters),
            cache = configCacheService,
        )
        loadId = waterfall.loadInfo.loadId
        result = selection
        customProperties = request.customProperties
        // For an ad type value of "banner" this gives "(banner)", which starts every log line.
        logPrefix = "(${request.adType.value})"
    }

    // With live testing enabled, only the network selected in the debugging suite is kept
    private suspend fun filterBySelectedNetwork(adapters: List<AdapterConfiguration>): List<AdapterConfiguration> {
        // When the toggle is off the selection is never queried. A null or blank selection keeps
        // every adapter, while a selection matching no adapter's network leaves an empty list.
        val selectedNetwork = if (!XMediatorToggles.liveTestingEnabled) {
            null
        } else {
            XMediatorDependencies.getSelectedNetwork.execute()
        }
        return if (selectedNetwork != null && selectedNetwork.isNotBlank()) {
            adapters.filter { it.network == selectedNetwork }
        } else {
            adapters
        }
    }

    /**
     * Ends the run from outside. Before prepareResolution, or after the run has already ended, it
     * returns an empty selection. Otherwise the instance still loading is recorded as unresolved
     * and cleared before complete resumes the waiting start call.
     */
    fun forceComplete(): InstanceSelection =
        if (!this::waterfallResolverHelper.isInitialized) {
            InstanceSelection(emptyList())
        } else {
            synchronized(lock) {
                if (finished) {
                    InstanceSelection(emptyList())
                } else {
                    finished = true
                    val current = waterfallResolverHelper.currentInstance.get()
                    if (current != null) {
                        waterfallResolverHelper.results.add(BidDetails.Unresolved(current.info.toInstanceResult()))
                    }
                    waterfallResolverHelper.currentInstance.set(null)
                    complete()
                }
            }
        }

    private fun launchNext(
        continuation: SafeContinuation<InstanceSelection>
    ) {
        this.continuation = continuation
        // The helper is asked for a candidate given the head of the queue; only when it offers
        // none is the head itself popped. A candidate that carries an origin is remembered as
        // lastCachedResolution.
        var next = waterfallResolverHelper.next(waterfallResolverHelper.resolutions.firstOrNull())
        if (next == null) {
            next = waterfallResolverHelper.resolutions.removeFirstOrNull()
        }
        next?.origin?.let {
            waterfallResolverHelper.lastCachedResolution = next
        }
        // If nothing is queued at start, the run ends at once with whatever results exist.
        if (next == null) {
            finished = true
            complete()
        } else {
            // Launched rather than called, so launchNext returns within wrapCallback's block while
            // awaitAdapter suspends in its own coroutine.
            coroutineScope.launch {
                awaitAdapter(next)
            }
        }
    }

    /**
     * The loader gets this resolver as its observer, so its outcome arrives through notify,
     * addListener or removeListener and not through the join. The job is stored under the adapter
     * id so complete can cancel it, and the completion handler turns that cancellation into a
     * cancel call on the loader.
     */
    private suspend fun awaitAdapter(info: WaterfallInstanceResolutionInfo) {
        val loader = adapterLoaderFactory.create()
        coroutineScope.launch {
            loader.initialize(uuid, loadId, info, this@WaterfallResolver)
        }.also { job ->
            job.invokeOnCompletion { exception ->
                if (exception is CancellationException) {
                    onLoadCancelled(loader)
                }
            }
            waterfallResolverHelper.jobs[info.adapterConfiguration.id] = job
        }.join()
    }

    private fun onLoadCancelled(initializer: WaterfallInitializer) {
        val scope = coroutineScope

        // NonCancellable replaces the scope's Job, so the cancel call still runs while the scope
        // itself is being cancelled.
        scope.launch(NonCancellable) {
            initializer.cancel()
        }
    }

    override fun addListener(failure: FailureResult) {
        logDebug { "${failure.describeFailure()}" }

        synchronized(lock) {
            if (finished) {
                return
            }

            // A failure for an instance other than the current one, or from another load id, is
            // dropped, so a stale loader cannot advance the queue.
            if (!CacheMatcher.matches(
                    failure.resolutionInfo,
                    waterfallResolverHelper.currentInstance.get()?.info,
                    loadId
                )
            ) {
                return
            }

            waterfallResolverHelper.registerFailure(failure)
            // The finished job is removed before the next one starts, so complete will not try to
            // cancel it.
            waterfallResolverHelper.jobs.remove(failure.resolutionInfo.adapterConfiguration.id)

            var next = waterfallResolverHelper.next(waterfallResolverHelper.resolutions.firstOrNull())
            if (next == null) {
                next = waterfallResolverHelper.resolutions.removeFirstOrNull()
            }

            next?.origin?.let {
                waterfallResolverHelper.lastCachedResolution = next
            }

            if (next == null) {
                finished = true
                complete()
            } else {
                coroutineScope.launch {
                    awaitAdapter(next)
                }
            }
        }
    }

    /**
     * Handled like addListener, except that nothing is logged and the failed job stays in jobs
     * until complete cancels it.
     */
    override fun removeListener(failure: FailureResult) {
        synchronized(lock) {
            if (finished) {
                return@synchronized
            }

            if (!CacheMatcher.matches(
                    failure.resolutionInfo,
                    waterfallResolverHelper.currentInstance.get()?.info,
                    loadId
                )
            ) {
                return@synchronized
            }
            waterfallResolverHelper.registerFailure(failure)
            var next = waterfallResolverHelper.next(waterfallResolverHelper.resolutions.firstOrNull())
            if (next == null) {
                next = waterfallResolverHelper.resolutions.removeFirstOrNull()
            }
            next?.origin?.let {
                waterfallResolverHelper.lastCachedResolution = next
            }
            if (next == null) {
                finished = true
                complete()
            } else {
                coroutineScope.launch {
                    awaitAdapter(next)
                }
            }
        }
    }

    private fun logSuccess(success: SuccessResult) {
        logInfo { "${success.describeSuccess()}" }
    }

    private fun logInfo(message: () -> String) = XMediatorLogger.info(Category.waterfall) {
        "$logPrefix (lid:$loadId) ($uuid) ${message()}"
    }

    private fun logDebug(message: () -> String) = XMediatorLogger.debug(Category.waterfall) {
        "$logPrefix (lid:$loadId) ($uuid) ${message()}"
    }

    /**
     * Callers set finished first, so this runs once per run. It cancels every outstanding loader,
     * caches what can be reused, records queued entries as unresolved and resumes start.
     */
    @Suppress("NestedBlockDepth")
    private fun complete(): InstanceSelection {
        val r = waterfallResolverHelper
        r.jobs.forEach { (_, value) -> value.cancel() }
        r.jobs.clear()
        val cache = r.cache
        // Only queued entries in SERVER_BIDDING mode are cached, compared by identity. Entries
        // without an origin get one built from the helper's source, group and detail.
        val resolutions = r.resolutions.toList()
            .filter { info -> info.adapterConfiguration.partnerMode === PartnerMode.SERVER_BIDDING }
            .map { info ->
                // Origin type is chosen by the ordinal of the partner mode
                val bidOrigin = when (info.adapterConfiguration.partnerMode.ordinal) {
                    // For example, a mode at ordinal 2 maps to SERVER_BIDDING, while ordinal 0 or
                    // 3 falls to WATERFALL_RESULT.
                    1 -> OriginType.CLIENT_BIDDING
                    2 -> OriginType.SERVER_BIDDING
                    else -> OriginType.WATERFALL_RESULT
                }
                if (info.origin == null) {
                    info.withOrigin(Origin(r.originSource, r.originGroup, r.originDetail, bidOrigin))
                } else {
                    info
                }
            }
        val cacheableInstances = resolutions + r.reusableInstances
        cache.save(
            cacheableInstances.map { instance -> CacheEntry(instance, CacheKeys.from(instance.adapterConfiguration)) }
        )
        // Reads the unfiltered queue, so queued entries of every partner mode show up as
        // unresolved results.
        r.results.addAll(r.resolutions.map { BidDetails.Unresolved(it.toInstanceResult()) })
        val waterfallResultInstance = r.success
        // Null when no instance succeeded, which makes the price and the resolution info in the
        // selection null as well.
        val clientBidPrice = waterfallResultInstance?.toLoadedResult()
        val bidPrice = clientBidPrice?.price
        // In FAST mode no price is stored, not even a null one.
        if (r.resolutionMode !== ResolutionMode.FAST) {
            cache.storePrice(bidPrice)
        }
        // The same selection resumes the continuation and is returned to the caller that triggered
        // completion.
        return InstanceSelection(
            r.results.toImmutableList(),
            clientBidPrice,
            waterfallResultInstance?.resolutionInfo,
            waterfallResultInstance
        ).also(continuation::resume)
    }

    /**
     * Only the first success is recorded: finished is set under the lock before the success and
     * its time are stored, so a failure callback waiting on the lock sees the run already ended.
     */
    override suspend fun notify(success: SuccessResult) {
        logSuccess(success)

        synchronized(lock) {
            if (finished) {
                return@synchronized
            }

            finished = true

            val time = timeProvider.now()

            waterfallResolverHelper.success = success
            waterfallResolverHelper.registerSuccess(success, time)
            waterfallResolverHelper.jobs.remove(success.resolutionInfo.adapterConfiguration.id)
            complete()
        }
    }

    /**
     * Gives, for example, "(idd:7) net instance success after 120 ms. CPM: 1.5", followed by
     * creative id and sub network only when they are non-null.
     */
    private fun SuccessResult.describeSuccess(): String = buildString {
        append(
            "(idd:${resolutionInfo.adapterConfiguration.id}) ${resolutionInfo.adapterConfiguration.network} " +
                "instance success after $elapsedMillis ms. CPM: ${resolutionInfo.adapterConfiguration.cpm}"
        )
        loadInfo.creativeId?.let { append(" CreativeId: $it") }
        loadInfo.subNetwork?.let { append(" Sub network: $it") }
    }

    /**
     * The reason is appended as is, e.g. "net instance failed after 80 ms: timeout".
     */
    private fun FailureResult.describeFailure(): String =
        "${resolutionInfo.adapterConfiguration.network} instance failed after $elapsedMillis ms: $reason"
}
