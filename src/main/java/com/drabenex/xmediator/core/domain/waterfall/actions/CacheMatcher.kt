package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceResolution
import com.drabenex.xmediator.core.utils.XMediatorToggles

/**
 * The cache keys of an instance: its adapter id and the lifecycle it was loaded in.
 */
data class LoadableResult(val adapterId: String, val lifecycleId: String)

/**
 * The lifecycle comes from the origin when there is one, so an instance carried over from another
 * waterfall keeps its first lifecycle and ignores the one passed in.
 */
fun WaterfallInstanceResolutionInfo.cacheKeysFor(lifecycleId: String): LoadableResult =
    LoadableResult(
        adapterConfiguration.adapterId,
        origin?.lifecycleId ?: lifecycleId
    )

internal fun WaterfallInstanceResolutionInfo.sameCacheKey(
    other: WaterfallInstanceResolutionInfo?,
    lifecycleId: String
): Boolean =
    if (XMediatorToggles.isInstanceCachingEnabled) {
        // Both cache keys are compared, so a differing lifecycle breaks
        // a match. A null other compares against null.
        cacheKeysFor(lifecycleId) == other?.cacheKeysFor(lifecycleId)
    } else {
        adapterConfiguration.adapterId == other?.adapterConfiguration?.adapterId
    }
internal fun WaterfallInstanceResolutionInfo.matchesInstance(
    instanceInformation: InstanceResolution,
    lifecycleId: String
): Boolean =
    if (XMediatorToggles.isInstanceCachingEnabled) {
        val cachedKeys = cacheKeysFor(lifecycleId)
        // The instance id is paired with its origin lifecycle id, or with the given one when the
        // origin is null.
        val instanceKeys = LoadableResult(instanceInformation.id, instanceInformation.origin?.lifecycleId ?: lifecycleId)
        cachedKeys == instanceKeys
    } else {
        adapterConfiguration.adapterId == instanceInformation.id
    }
