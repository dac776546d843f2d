/*
 * Keeps the bookkeeping for one waterfall resolution: a queue of instances still to try, the list
 * of bid details gathered so far, and the load currently in flight. Failures and successes are
 * recorded through addFailure and addSuccessInstance. A success can replace an earlier failure
 * from the same instance, and it then marks any active load as skipped. tryCacheInstance moves a
 * success that doesn't belong to the active load into the ad cache as a soft-timeout result.
 * findCachedInstance consults the instance cache only when the caching toggles allow it.
 */
package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.adrepository.entities.PlacementInstance
import com.drabenex.xmediator.core.domain.adrepository.entities.toAdCacheType
import com.drabenex.xmediator.core.domain.adrepository.utils.adRepository
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.InternalLoadResultFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.ActiveResolution
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallInstanceResolutionInfo
import com.drabenex.xmediator.core.domain.waterfall.actions.matches
import com.drabenex.xmediator.core.domain.waterfall.actions.waterfallActions
import com.drabenex.xmediator.core.domain.waterfall.entities.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdClosedResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.BidDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.result.FailureReason
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult.Failure as FailureResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult.Success as SuccessResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toBidDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadOutcome
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Origin
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolutionMode
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResultSource
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.domain.waterfall.entities.result.cacheKeys
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCache
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference

import kotlin.NoWhenBranchMatchedException
import kotlin.collections.ArrayDeque
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.Job

/**
 * Every field besides the two caches and the factory is copied from the request once, at
 * construction.
 */
internal class AdInstanceRepository(
    waterfallResolveData: WaterfallRequest,
    private val adCache: AdCacheService,
    val instanceCache: InstanceCache,
    private val loadResultFactory: InternalLoadResultFactory,
) {

    /**
     * A concurrent map, so jobs can be added and removed from different threads without extra
     * locking.
     */
    val jobs = ConcurrentHashMap<String, Job>()
    /**
     * Holds the resolution currently loading, or null. tryCacheInstance reads it, and
     * addSuccessInstance clears it when an earlier instance's success supersedes it.
     */
    val activeLoad: AtomicReference<ActiveResolution?> = AtomicReference()

    /**
     * Seeded in the request's adapter order. Each entry starts with a null origin, so
     * withLoadError can stamp it later.
     */
    val pendingInstances: ArrayDeque<WaterfallInstanceResolutionInfo> = ArrayDeque(waterfallResolveData.adapterConfigurations.map {
        WaterfallInstanceResolutionInfo(adapterConfiguration = it, origin = null)
    })

    /**
     * Kept in arrival order, except that addSuccessInstance may overwrite a failed entry in place.
     */
    val results: MutableList<BidDetails> = mutableListOf()
    val requestId: String = waterfallResolveData.waterfall.id
    val placementId: String = waterfallResolveData.placementId
    val sourceId: String = waterfallResolveData.waterfall.adLifecycle.sourceId
    val resolveResult: Waterfall = waterfallResolveData.waterfall
    val customProperties: CustomProperties = waterfallResolveData.customProperties
    var instanceResult: SuccessResult? = null
    var currentInstance: WaterfallInstanceResolutionInfo? = null
    /**
     * Filled only by handleImpressionDuplicate.
     */
    val alreadyLoadedResults = arrayListOf<WaterfallInstanceResolutionInfo>()
    val adType: AdType = waterfallResolveData.adType
    val loadMode: ResolutionMode = waterfallResolveData.loadMode

    /**
     * The ALREADY_LOADED check runs before the failure is appended, and only when that toggle is
     * on.
     */
    fun addFailure(failure: FailureResult) {
        if (XMediatorToggles.isInstanceCachingAlreadyLoadedEnabled) handleImpressionDuplicate(failure)
        results.add(failure.toBidDetails())
    }

    /**
     * withLoadError leaves an existing origin untouched, so INSTANCE_SOFT_TIMEOUT is attached only
     * when the instance had no origin yet. The resulting load result holds just this one instance
     * and no jobs.
     */
    private suspend fun createSoftTimeoutResult(success: SuccessResult): AdClosedResult {
        val failureReason = FailureReason.INSTANCE_SOFT_TIMEOUT
        val successResultWithSoftTimeout = success.copy(resolutionInfo = success.resolutionInfo.withLoadError(failureReason))
        val config = successResultWithSoftTimeout.resolutionInfo.adapterConfiguration
        val ad = loadResultFactory.create(
            placementId = placementId,
            adType = adType,
            waterfall = resolveResult,
            customProperties = customProperties,
            instanceResults = mutableListOf(successResultWithSoftTimeout.toBidDetails()),
            jobs = emptyList(),
            adapterConfig = config,
            originalMode = loadMode,
            resolutionMode = when (loadMode.ordinal) {
                // Maps by ordinal: a loadMode with ordinal 1 gives BASIC here while originalMode
                // still receives loadMode. Any ordinal above 1 throws.
                0 -> ResolutionMode.FAST
                1 -> ResolutionMode.BASIC
                else -> throw NoWhenBranchMatchedException()
            },
        )
        // The cache entry is identified by the adapter name, instance id, cache keys and placement
        // of the success.
        return AdClosedResult(
            adInstance = PlacementInstance(config.name, config.instanceId, config.cacheKeys(), placementId),
            outcome = LoadOutcome(loadable = successResultWithSoftTimeout.loadable, loadResult = ad),
        )
    }

    /**
     * Returns false at once when adRepoSkipOnIST is set. Otherwise it returns whatever
     * adCache.store reports, or false when nothing was stored.
     */
    suspend fun tryCacheInstance(success: SuccessResult): Boolean {
        var cached = false
        if (XMediatorToggles.adRepoSkipOnIST) return false
        // Stores only when the success neither matches the active instance nor shares its adapter
        // name. With no active load, both sides compare null and are true, so the success is
        // stored.
        if (activeLoad.get()?.instance?.matches(success.resolutionInfo, sourceId) != true &&
            activeLoad.get()?.instance?.adapterConfiguration?.name != success.resolutionInfo.adapterConfiguration.name
        ) {
            val failureIncludeSoftTimeout = createSoftTimeoutResult(success)
            cached = adCache.store(failureIncludeSoftTimeout)
            logSoftTimeoutAdded(cached, failureIncludeSoftTimeout)
        }
        return cached
    }

    private fun handleImpressionDuplicate(result: FailureResult) {
        val error = result.reason
        val instance = result.resolutionInfo
        // Only a RequestFailed named ALREADY_LOADED counts, and then only if the adapter
        // configuration allows caching it.
        if (error is AdapterLoadError.RequestFailed && error.errorName == "ALREADY_LOADED") {
            if (instance.adapterConfiguration.alreadyLoadedCacheable) alreadyLoadedResults.add(instance.withLoadError(FailureReason.ALREADY_LOADED))
        }
    }

    /**
     * Returns null when instance caching is off. It also returns null when the X3M-only toggle is
     * on and the source is not X3M; a null data fails that test too. Otherwise the cache lookup
     * uses the instance's cache keys.
     */
    fun findCachedInstance(data: WaterfallInstanceResolutionInfo?) =
        if (!XMediatorToggles.isInstanceCachingEnabled || (XMediatorToggles.isInstanceCachingX3MOnlyEnabled && data?.adapterConfiguration?.resultSource != ResultSource.X3M)) {
            null
        } else {
            data?.let { info ->
                instanceCache.createResult(info.adapterConfiguration.cacheKeys())?.instance.also {
                    XMediatorLogger.debug(Category.waterfallActions) { "Instance cache -> find: ${it?.adapterConfiguration?.instanceId}/${it?.adapterConfiguration?.instanceValue} better than ${info.adapterConfiguration.instanceId}/${info.adapterConfiguration.instanceValue})" }
                }
            }
        }

    /**
     * Stamps an Origin carrying this repository's placement, request and source ids. An instance
     * that already has an origin is returned unchanged and loadError is ignored, so the first
     * recorded error wins.
     */
    fun WaterfallInstanceResolutionInfo.withLoadError(loadError: FailureReason) =
        when (origin) {
            null -> {
                this.copy(
                    origin = Origin(
                        placementId = placementId,
                        requestId = requestId,
                        sourceId = sourceId,
                        loadError = loadError,
                    ),
                )
            }

            else -> {
                this
            }
        }

    fun addSuccessInstance(success: SuccessResult, timestamp: Long) {
        val current = activeLoad.get()
        // A success from the same adapter as the active load is appended directly, and activeLoad
        // is left set.
        if (current?.instance?.adapterConfiguration?.name == success.resolutionInfo.adapterConfiguration.name) {
            results.add(success.toBidDetails())
            return
        }
        // Only the first matching failed entry is replaced. The cast assumes a success always
        // converts to BidPrice, and the earlier failure's error is kept on it.
        for (index in results.indices) {
            val result = results[index]
            if (success.resolutionInfo.matches(result.instanceResolution, sourceId)) {
                when (result) {
                    is BidDetails.FailedInstanceResult -> {
                        results[index] = (success.toBidDetails() as BidDetails.BidPrice)
                            .copy(error = result.error)
                        val active = activeLoad.get()
                        // The interrupted load is recorded as skipped, with its elapsed time. For
                        // example, startedAt 1000 and timestamp 1750 give 750 ms. Clearing
                        // activeLoad afterwards keeps tryCacheInstance from treating that load as
                        // current.
                        if (active != null) {
                            results += BidDetails.FailedInstanceResult(
                                active.instance.toInstanceResult(),
                                (timestamp - active.startedAt).toDuration(DurationUnit.MILLISECONDS),
                                InstanceError.Skipped("previous_instance_loaded"),
                            )
                            activeLoad.set(null)
                        }
                        return
                    }

                    // Matching successful results are skipped and the search goes on
                    else -> {}
                }
            }
        }
        // Reached when no earlier failed entry matches, including when results is empty.
        XMediatorLogger.debug(Category.waterfallActions) { "adding success instance without current instance" }
        results.add(success.toBidDetails())
    }

    /**
     * Logs at info level whether adCache.store accepted the soft-timeout result.
     */
    fun logSoftTimeoutAdded(
        result: Boolean,
        failureIncludeSoftTimeout: AdClosedResult,
    ) = XMediatorLogger.info(Category.adRepository) {
        "${adType.toAdCacheType(null)}(ap_resolver) Added instance of SoftTimeout on cache: $result instance $failureIncludeSoftTimeout"
    }
}
