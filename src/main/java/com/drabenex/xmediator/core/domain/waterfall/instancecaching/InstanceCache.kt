package com.drabenex.xmediator.core.domain.waterfall.instancecaching

import com.drabenex.xmediator.core.domain.cache.CacheInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CacheEntry
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceValue

/**
 * Loaded instances kept for reuse by later waterfalls.
 */
interface InstanceCache {

    fun createResult(instance: InstanceValue): CacheEntry?

    fun getCachedInstances(): List<CacheInfo>

    /**
     * Returns whether the instances were added.
     */
    fun tryAddInstances(instances: ArrayList<CacheEntry>): Boolean

    fun getCachedResult(instance: InstanceValue): CacheEntry?

    /**
     * Null leaves the discarded instances for a later call.
     */
    fun setThreshold(threshold: Float?)
}
