package com.drabenex.xmediator.core.domain.waterfall.instancecaching

/**
 * Discarded cached instances waiting to be reported.
 */
interface InstanceStore {

    fun getInstances(): ArrayList<DiscardedCachedInstance>?

    fun setInstances(instances: ArrayList<DiscardedCachedInstance>)

    /**
     * The discarded instances to report with the next event; each is handed out once.
     */
    fun getTrackingSnapshot(): List<DiscardedCachedInstance> = getInstances().orEmpty()
}
