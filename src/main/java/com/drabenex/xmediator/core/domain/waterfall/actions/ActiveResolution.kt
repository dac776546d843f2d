package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceResolution

/**
 * The instance loading right now and when its load started (ms).
 */
internal data class ActiveResolution(
    val instance: WaterfallInstanceResolutionInfo,
    val startedAt: Long,
)

/**
 * Two instances match when they have the same instance id and come from the same lifecycle: the
 * origin's lifecycle for a reused instance, else the given one.
 */
internal fun WaterfallInstanceResolutionInfo.matches(instance: InstanceResolution, lifecycleId: String): Boolean =
    adapterConfiguration.id == instance.id &&
        (origin?.lifecycleId ?: lifecycleId) == (instance.origin?.lifecycleId ?: lifecycleId)

internal fun WaterfallInstanceResolutionInfo.matches(other: WaterfallInstanceResolutionInfo, lifecycleId: String): Boolean =
    matches(other.toInstanceResult(), lifecycleId)

/**
 * A callback counts only when it is for the instance loading now; with no active load recorded,
 * every callback counts.
 */
internal fun isValidLoad(
    resolutionInfo: WaterfallInstanceResolutionInfo,
    activeLoad: WaterfallInstanceResolutionInfo?,
    lifecycleId: String,
): Boolean = activeLoad == null || resolutionInfo.matches(activeLoad, lifecycleId)
