/*
 * Snapshot of one cache: a size and the instances it lists.
 */
package com.drabenex.xmediator.core.domain.adrepository.entities

data class CacheState(
    val size: Int,
    val instances: List<CacheInstance>
)
