/*
 * Tracks the resolution of one waterfall request. The constructor queues one pending instance per
 * configuration in the request, and the add methods record each attempted instance's outcome as
 * BidDetails in results. A failure is always appended; a success is appended directly when it
 * belongs to the active resolution, and otherwise replaces an earlier failure with the same cache
 * keys, marking any other active instance as skipped. findCachedInstance asks the injected
 * InstanceCache for an entry that may stand in for the current instance, gated by the caching
 * toggles.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.result.BidDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.result.FailureReason
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Origin
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResultSource
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallSettings
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toCacheKeys
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCache
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.Job
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import kotlin.collections.ArrayDeque
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class WaterfallResolver(
    waterfallResolveData: WaterfallRequest,
    private val configurationCacheService: InstanceCache,
) {
    /**
     * waterfallId, uuid and adLifecycleId together form the Origin stamped on already-loaded
     * instances; adLifecycleId is also the fallback lifecycle when matching cache keys.
     */
    val waterfallId: String = waterfallResolveData.waterfall.id
    val uuid: String = waterfallResolveData.uuid
    val adLifecycleId: String = waterfallResolveData.waterfall.adLifecycle.id

    var currentInstance: WaterfallInstanceResolutionInfo? = null
    var successResult: InstanceLoadResult.SuccessResult? = null

    private val loadJobs = ConcurrentHashMap<String, Job>()
    /**
     * Holds the instance being loaded and its start time; addSuccess uses it to pick the fast or
     * slow path and clears it after a replacement.
     */
    private val activeResolution = AtomicReference<ActiveResolution?>(null)

    /**
     * Each configuration starts with a null origin because it comes from the request itself; queue
     * order follows the request's configuration order.
     */
    private val pendingInstances: ArrayDeque<WaterfallInstanceResolutionInfo> =
        ArrayDeque(waterfallResolveData.adapterConfigurations.map {
            WaterfallInstanceResolutionInfo(
                adapterConfiguration = it,
                origin = null
            )
        })

    // These results should only contain the results of attempted instances
    private val results = mutableListOf<BidDetails>()

    // Instances whose load failed because the network reported them as already loaded
    private val alreadyLoadedInstances = ArrayList<WaterfallInstanceResolutionInfo>()

    val settings: WaterfallSettings = waterfallResolveData.settings

    /**
     * Besides appending the failure, the instance is kept in alreadyLoadedInstances only when the
     * toggle is on, the error is a RequestFailed named ALREADY_LOADED, and the configuration is
     * cacheable.
     */
    fun addFailure(failure: InstanceLoadResult.FailureResult) {
        if (XMediatorToggles.isInstanceCachingAlreadyLoadedEnabled) {
            val error = failure.error
            if (error is AdapterLoadError.RequestFailed && error.errorName == "ALREADY_LOADED") {
                val instance = failure.instance
                if (instance.adapterConfiguration.isCacheable) {
                    alreadyLoadedInstances.add(
                        if (instance.origin == null) {
                            // An instance without an origin is stamped with this waterfall's uuid,
                            // id and lifecycle and the ALREADY_LOADED reason; one that already has
                            // an origin keeps it.
                            instance.copy(
                                origin = Origin(uuid, waterfallId, adLifecycleId, FailureReason.ALREADY_LOADED)
                            )
                        } else {
                            instance
                        }
                    )
                }
            }
        }
        results.add(failure.toBidDetails())
    }

    fun addSuccess(result: InstanceLoadResult.SuccessResult, endTime: Long) {
        val currentActiveResolution = activeResolution.get()

        // Fast path: active resolution matches adapter ID
        if (currentActiveResolution?.resolution?.adapterConfiguration?.adapterId == result.instance.adapterConfiguration.adapterId) {
            results.add(result.toBidDetails())
            return
        }

        // Slow path: find matching failed instance for success replacement
        for (i in results.indices) {
            val r = results[i]
            if (
                result.instance.matchesInstance(r.instanceInformation, adLifecycleId) &&
                r is BidDetails.FailedInstanceResult
            ) {
                // The success keeps the failed entry's loadingTime and its position in results.
                results[i] = result.toBidDetails().copy(loadingTime = r.loadingTime)
                // Any instance still active is recorded as skipped with the time from its start to
                // endTime (start 1000, end 1450 gives 450 ms), and the active resolution is
                // cleared.
                activeResolution.get()?.apply {
                    results.add(
                        BidDetails.FailedInstanceResult(
                            instanceInformation = resolution.instanceResolution(),
                            loadingTime = (endTime - startTime).toDuration(DurationUnit.MILLISECONDS),
                            instanceErrorInfo = InstanceError.Skipped("previous_instance_loaded")
                        )
                    )
                    activeResolution.set(null)
                }
                return
            }
        }
        // Reached when neither the active resolution nor an earlier failure matches, so the
        // success becomes a new entry.
        XMediatorLogger.debug(Category.waterfall) {
            "adding success instance without current instance"
        }
        results.add(result.toBidDetails())
    }

    /**
     * Returns null when caching is off, when X3M-only caching is on and the source isn't X3M (a
     * null instance included), or when there is no instance; otherwise the cache entry's instance,
     * which may be null.
     */
    fun findCachedInstance(
        currentInstance: WaterfallInstanceResolutionInfo?
    ): WaterfallInstanceResolutionInfo? {
        if (!XMediatorToggles.isInstanceCachingEnabled) {
            return null
        }
        if (XMediatorToggles.isInstanceCachingX3MOnlyEnabled && currentInstance?.adapterConfiguration?.source != ResultSource.X3M) {
            return null
        }
        if (currentInstance == null) {
            return null
        }

        val cachedInstance = currentInstance.instanceCache()?.instance
        XMediatorLogger.debug(Category.waterfall) {
            "Instance cache -> find: ${cachedInstance?.adapterConfiguration?.name}/${cachedInstance?.adapterConfiguration?.ecpm}" +
                " better than ${currentInstance.adapterConfiguration.name}/${currentInstance.adapterConfiguration.ecpm})"
        }
        return cachedInstance
    }

    /**
     * Keys come from the adapter configuration through toCacheKeys, so the instance's origin plays
     * no part in the lookup.
     */
    private fun WaterfallInstanceResolutionInfo.instanceCache() =
        configurationCacheService.getResultEntry(adapterConfiguration.toCacheKeys())

}
