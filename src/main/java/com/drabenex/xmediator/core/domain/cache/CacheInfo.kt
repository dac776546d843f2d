package com.drabenex.xmediator.core.domain.cache

/**
 * Bundles an id, partner name, eCPM and priority into a data class with value equality and copy.
 */
data class CacheInfo(
    val id: String,
    val partner: String,
    val ecpm: Float,
    val priority: Int
)
