package com.drabenex.xmediator.core.domain.waterfall.instancecaching

/**
 * Information about a configuration that was discarded from a waterfall result.
 */
data class DiscardedCachedInstance(
    val id: String,
    val lossEcpm: Float,
    val notifyParams: Map<String, Any>?
)
