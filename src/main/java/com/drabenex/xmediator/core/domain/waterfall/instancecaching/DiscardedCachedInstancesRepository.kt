/*
 * Buffers discarded cached instances in a concurrent queue. setInstances appends a batch, and
 * getInstances drains everything queued so far into a new list, so each instance is handed out
 * once. Draining only happens while the instance-caching toggle is on; with it off, entries stay
 * queued and the caller gets null.
 */
package com.drabenex.xmediator.core.domain.waterfall.instancecaching

import com.drabenex.xmediator.core.domain.cache.CacheLogTag
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Implementation of [InstanceStore] that keeps discarded cached instances
 * until they are taken for reporting.
 */
internal class DiscardedCachedInstancesRepository : InstanceStore {

    /**
     * A non-blocking concurrent queue, so setInstances and getInstances can run on different
     * threads without a lock here.
     */
    private val instances = ConcurrentLinkedQueue<DiscardedCachedInstance>()

    override fun setInstances(discardedInstances: ArrayList<DiscardedCachedInstance>) {
        if (discardedInstances.isEmpty()) {
            XMediatorLogger.debug(CacheLogTag.tag) { "Discarded cached instances repository - No discarded instances to add." }
        } else {
            XMediatorLogger.info(CacheLogTag.tag) { "Discarded cached instances repository - Adding ${discardedInstances.size} discarded instances: ${discardedInstances.joinToString { "[id=${it.id}, lossEcpm=${it.lossEcpm}, notifyParams=${it.notifyParams}]" }}" }
            instances.addAll(discardedInstances)
        }
    }

    /**
     * Returns null when the toggle is off, and an empty list when it is on but nothing is queued.
     */
    override fun getInstances(): ArrayList<DiscardedCachedInstance>? {
        if (!XMediatorToggles.isInstanceCachingEnabled()) {
            return null
        }

        val result = arrayListOf<DiscardedCachedInstance>()

        // poll can still return null if another thread took the last element after the isNotEmpty
        // check, hence the let.
        while (instances.isNotEmpty()) {
            instances.poll()?.let {
                result.add(it)
            }
        }

        if (result.isEmpty()) {
            XMediatorLogger.debug(CacheLogTag.tag) { "Discarded cached instances repository - No discarded instances found." }
        } else {
            XMediatorLogger.info(CacheLogTag.tag) { "Discarded cached instances repository - Reporting ${result.size} discarded instances: ${result.joinToString { "[id=${it.id}, lossEcpm=${it.lossEcpm}, notifyParams=${it.notifyParams}]" }}" }
        }

        return result
    }
}
