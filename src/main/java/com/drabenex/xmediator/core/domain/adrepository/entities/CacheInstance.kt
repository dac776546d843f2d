/*
 * Snapshot of one cached ad instance: id, partner, eCPM and priority, as listed in CacheState.
 */
package com.drabenex.xmediator.core.domain.adrepository.entities

data class CacheInstance(
    val id: String,
    val partner: String,
    val ecpm: Float,
    val priority: Int
) {
    override fun toString(): String =
        "CacheInstance(id=$id, partner=$partner, ecpm=$ecpm, priority=$priority)"
}
