/*
 * Keeps a registry from instance id to a weakly held listener, so that one SDK-wide callback
 * object can route each event to the adapter that owns that id.
 */
package com.drabenex.xmediator.mediation.ironsource

import java.lang.ref.WeakReference

abstract class IronSourceManager<T> {

    private val instancesMap: HashMap<String, WeakReference<T>> = HashMap()

    @Synchronized
    fun registerAdapter(instanceId: String, listener: T): Boolean {
        // An entry whose listener has been collected counts as free and is overwritten by
        // putListener.
        if (hasListener(instanceId)) {
            return false
        }
        putListener(instanceId, listener)
        return true
    }

    @Synchronized
    fun unregisterAdapter(instanceId: String, listener: T) {
        // Removes only the caller's own entry, so an adapter whose registration was refused cannot
        // evict the one that holds the id.
        if (isListenerRegistered(instanceId, listener)) {
            instancesMap.remove(instanceId)
        }
    }

    fun getInstance(instanceId: String): T? {
        return instancesMap[instanceId]?.get()
    }

    private fun hasListener(instanceId: String): Boolean =
        instancesMap[instanceId]?.get() != null

    private fun isListenerRegistered(instanceId: String, listener: T): Boolean =
        instancesMap[instanceId]?.get() == listener

    private fun putListener(instanceId: String, listener: T) {
        instancesMap[instanceId] = WeakReference(listener)
    }
}
