/*
 * Holds the mutable state of one waterfall resolution. It keeps queued and skipped attempts, the
 * collected bid results, the running jobs keyed by adapter key and the instance that is loading
 * now. Outcomes come in through onFailure and onSuccess, and both append to results. onSuccess can
 * also turn an earlier matching failure into a price and mark the active instance as skipped.
 * findCachedInstance checks the instance cache, subject to feature toggles. withResultReason
 * attaches an origin the first time only. jobs and activeResolution use concurrent types, but the
 * lists are plain collections. The caller shown, resolveSuccess, changes them under a mutex.
 */
package com.drabenex.xmediator.core.domain.adprovider.waterfall

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.actions.ActiveResolution
import com.drabenex.xmediator.core.domain.waterfall.actions.CacheMatcher
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallInstanceResolutionInfo
import com.drabenex.xmediator.core.domain.waterfall.actions.waterfallResolver
import com.drabenex.xmediator.core.domain.waterfall.entities.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.result.BidDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CacheKeys
import com.drabenex.xmediator.core.domain.waterfall.entities.result.FailureReason
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Origin
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolutionMode
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResultSource
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult.FailureResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult.SuccessResult
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCache
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Job

internal class WaterfallResolveHelper(
    waterfallResolveData: WaterfallRequest,
    private val configCacheService: InstanceCache
) {
    private val requestId: String = waterfallResolveData.requestInfo.requestId
    private val waterfallId: String = waterfallResolveData.waterfallId
    /**
     * Filled only by onFailure, with attempts that failed as ALREADY_LOADED and that have caching
     * enabled.
     */
    val skippedAttempts = mutableListOf<WaterfallInstanceResolutionInfo>()
    /**
     * One entry per adapter configuration, in request order, each starting with no origin. An
     * empty configuration list gives an empty queue.
     */
    val pendingAttempts = ArrayDeque(waterfallResolveData.adapterConfigurations.map { WaterfallInstanceResolutionInfo(it, null) })
    private val mediationKey: String = waterfallResolveData.requestInfo.mediation.key
    val resolveResult: ResolutionMode = waterfallResolveData.resolutionMode
    val results = mutableListOf<BidDetails>()
    /**
     * Keyed by adapterConfiguration.key. resolveSuccess removes a load's entry when that load
     * succeeds.
     */
    val jobs = ConcurrentHashMap<String, Job>()
    /**
     * onSuccess compares this key with the succeeding instance. It clears the value after
     * recording the instance as skipped.
     */
    val activeResolution = AtomicReference<ActiveResolution?>(null)
    var currentAttempt: WaterfallInstanceResolutionInfo? = null
    var latestSuccess: SuccessResult? = null

    fun onFailure(failure: FailureResult) {
        // All three checks must hold. An error that is not RequestFailed casts to null, so the
        // name comparison is false.
        if (XMediatorToggles.isInstanceCachingAlreadyLoadedEnabled && (failure.error as? AdapterLoadError.RequestFailed)?.errorName == "ALREADY_LOADED" && failure.resolutionInfo.adapterConfiguration.cachingEnabled) {
            val failureWithReason = failure.resolutionInfo.withResultReason(FailureReason.ALREADY_LOADED)
            skippedAttempts.add(failureWithReason)
        }

        // Every failure is recorded, whether or not it was also added to skippedAttempts.
        results.add(failure.toResult())
    }

    /**
     * Returns null when caching is off, when the X3M-only toggle is on and the instance is not X3M
     * (a null instance counts here), or when the instance is null. Otherwise it returns the cached
     * instance for the configuration's cache keys and logs the lookup even when nothing is found.
     */
    fun findCachedInstance(currentInstance: WaterfallInstanceResolutionInfo?): WaterfallInstanceResolutionInfo? {
        fun describeCacheLookup(cachedInstance: WaterfallInstanceResolutionInfo?, instance: WaterfallInstanceResolutionInfo) = "Instance cache -> find: ${cachedInstance?.adapterConfiguration?.instanceId}/${cachedInstance?.adapterConfiguration?.ecpm} better than ${instance.adapterConfiguration.instanceId}/${instance.adapterConfiguration.ecpm})"

        return if (!XMediatorToggles.isInstanceCachingEnabled) {
            null
        } else if (XMediatorToggles.isInstanceCachingX3MOnlyEnabled && currentInstance?.adapterConfiguration?.resultSource != ResultSource.X3M) {
            null
        } else if (currentInstance == null) {
            null
        } else {
            configCacheService.createResult(
                CacheKeys.create(adapterConfiguration = currentInstance.adapterConfiguration)
            )?.instance.also {
                XMediatorLogger.debug(Category.waterfallResolver) { describeCacheLookup(it, currentInstance) }
            }
        }
    }

    /**
     * The first reason wins. If an info already has an origin with ALREADY_LOADED, a later
     * WATERFALL_RESULT call leaves it unchanged.
     */
    fun WaterfallInstanceResolutionInfo.withResultReason(resultCode: FailureReason): WaterfallInstanceResolutionInfo =
        if (this.origin == null) withOrigin(
            Origin(
                waterfallId = waterfallId,
                requestId = requestId,
                mediationKey = mediationKey,
                resultCode = resultCode
            )
        ) else this

    fun onSuccess(
        result: SuccessResult,
        instanceStartTime: Long
    ) {
        val resolution = activeResolution.get()

        // A success from the instance that is active right now is only appended. No failure entry
        // is replaced and activeResolution stays set.
        if (resolution != null && resolution.resolutionInfo.adapterConfiguration.key == result.resolutionInfo.adapterConfiguration.key) {
            results.add(result.result)
            return
        }

        // Searches for the first earlier failure whose cache key matches this success under the
        // same mediation key.
        val instanceToUpdateIndex = results.indexOfFirst {
            CacheMatcher.matches(
                currentInstance = result.resolutionInfo,
                cacheKey = it.cacheKey(),
                mediationKey = mediationKey
            ) && it is BidDetails.FailedInstanceResult
        }
        // No failed instance matches this success, add current instance result
        if (instanceToUpdateIndex == -1) {
            XMediatorLogger.debug(Category.waterfallResolver) { "adding success instance without current instance" }

            results.add(result.result)
        } else {
            // The cast holds because the search above accepts only FailedInstanceResult entries.
            val instanceToUpdateResult = results[instanceToUpdateIndex] as BidDetails.FailedInstanceResult
            // The failure becomes a price in the same position and keeps its duration. For
            // example, a failure timed at 300 ms becomes a bid with a 300 ms response time.
            results[instanceToUpdateIndex] = BidDetails.BidPrice.create(
                price = result.result,
                responseTime = instanceToUpdateResult.duration
            )
            activeResolution.get()?.also {
                results.add(
                    BidDetails.FailedInstanceResult(
                        resolutionInfo = it.resolutionInfo.toInstanceResult(),
                        duration = (instanceStartTime - it.startTime).toDuration(DurationUnit.MILLISECONDS),
                        description = InstanceError.Skipped("previous_instance_loaded")
                    )
                )

                activeResolution.set(null)
            }
        }
    }
}
