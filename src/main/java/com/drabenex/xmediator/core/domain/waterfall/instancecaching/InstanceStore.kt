package com.drabenex.xmediator.core.domain.waterfall.instancecaching

/**
 * Kotlin form of InstanceStore.java (its raw ArrayList parameter cannot be overridden with a typed
 * one): discarded cached instances waiting to be reported.
 */
interface InstanceStore {

    fun getInstances(): ArrayList<DiscardedCachedInstance>?

    fun setInstances(instances: ArrayList<DiscardedCachedInstance>)
}
