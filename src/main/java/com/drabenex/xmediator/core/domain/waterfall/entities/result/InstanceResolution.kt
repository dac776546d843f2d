package com.drabenex.xmediator.core.domain.waterfall.entities.result

/**
 * An instance as reported in results: its configuration values and, for a reused instance, its
 * origin.
 */
data class InstanceResolution(
    val id: String,
    val name: String,
    val network: String,
    val ecpm: Float?,
    val networkId: String?,
    val bidding: Boolean,
    val priority: Int,
    val origin: Origin?,
    val extras: Map<String, Any>?,
)
