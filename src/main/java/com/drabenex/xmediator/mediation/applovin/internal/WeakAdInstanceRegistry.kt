/*
 * Lets one live ad instance claim a key. Keys map to weak references, so a key counts as taken
 * only while its holder has not been garbage collected. release clears a key only for the instance
 * that holds it.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

// Tracks which instance keys are held by a still-alive ad instance.
internal class WeakAdInstanceRegistry<InstanceAd> {
    private val instances = ConcurrentHashMap<String, WeakReference<InstanceAd>>()

    @Synchronized
    fun tryAcquire(instanceKey: String, instance: MaxRewardedAdWrapper): Boolean {
        // A key whose holder was collected counts as free and is overwritten. For example, a
        // wrapper dropped without destroy leaves its id claimable again.
        val isNotInstanceKeyFree =
            instances.containsKey(instanceKey) && instances[instanceKey]?.get() != null
        if (isNotInstanceKeyFree) return false
        XMediatorLogger.debug(Category.preloadedAdCategory) { buildInUseMessage(instanceKey) }
        instances[instanceKey] = WeakReference(instance as InstanceAd)
        return true
    }

    fun release(instanceKey: String, instance: MaxRewardedAdWrapper) {
        // The check uses ==, which is equals. MaxRewardedAdWrapper does not override equals, so
        // this is an identity check, and a stale wrapper cannot free a key now held by a newer
        // one.
        val isInstanceKeyInUsed =
            instances.containsKey(instanceKey) && instances[instanceKey]?.get() == instance
        if (isInstanceKeyInUsed) {
            XMediatorLogger.debug(Category.preloadedAdCategory) { buildRemovedMessage(instanceKey) }
            instances.remove(instanceKey)
        }
    }

    private fun buildInUseMessage(instanceKey: String): String {
        return "MaxPreloadedAd: Instance Key: $instanceKey added in use"
    }

    private fun buildRemovedMessage(instanceKey: String): String {
        return "MaxPreloadedAd: Instance Key: $instanceKey removed"
    }

}
