package com.drabenex.xmediator.core.api.entities

/**
 * The waterfall outcome told to the app: every instance tried and the extras of the winner.
 */
data class LoadResult(
    val instances: List<InstanceResult>,
    val extras: Map<String, Any?> = emptyMap(),
)
