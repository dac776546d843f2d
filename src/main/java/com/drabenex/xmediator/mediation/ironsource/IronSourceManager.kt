package com.drabenex.xmediator.mediation.ironsource

import java.lang.ref.WeakReference

/**
 * Listeners are held weakly, so a collected adapter frees its instance id without unregistering.
 */
abstract class IronSourceManager<T> {

    private val instancesMap: HashMap<String, WeakReference<T>> = HashMap()

    @Synchronized
    fun registerAdapter(instanceId: String, t: T): Boolean {
        if (hasListener(instanceId)) {
            return false
        }
        putListener(instanceId, t)
        return true
    }

    @Synchronized
    fun unregisterAdapter(instanceId: String, t: T) {
        // Removes only the caller's own listener, so an older adapter's onDestroy cannot evict a
        // newer registration for the same id.
        if (isListenerRegistered(instanceId, t)) {
            instancesMap.remove(instanceId)
        }
    }

    fun getInstance(instanceId: String): T? {
        val weakRef = instancesMap[instanceId]
        return weakRef?.get()
    }

    private fun hasListener(instanceId: String): Boolean =
        instancesMap[instanceId]?.get() != null

    private fun isListenerRegistered(instanceId: String, t: T): Boolean =
        instancesMap[instanceId]?.get() == t

    private fun putListener(instanceId: String, t: T) {
        instancesMap[instanceId] = WeakReference(t)
    }
}
