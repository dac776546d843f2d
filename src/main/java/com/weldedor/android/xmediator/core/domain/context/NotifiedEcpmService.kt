/*
 * Keeps at most one Float callback per placement id: subscribe stores it, notifiedUpdate calls it
 * on the caller's thread, and unsubscribe drops it.
 */
package com.weldedor.android.xmediator.core.domain.context

import java.util.concurrent.ConcurrentHashMap

class NotifiedEcpmService(
    subscribers: ConcurrentHashMap<String, (Float) -> Unit> = ConcurrentHashMap(),
) {

    @JvmField
    val subscribers: ConcurrentHashMap<String, (Float) -> Unit> = subscribers

    fun notifiedUpdate(
        placementId: String,
        ecpm: Float,
    ) {
        subscribers[placementId]?.invoke(ecpm)
    }

    fun subscribe(
        placementId: String,
        function: (Float) -> Unit,
    ) {
        // A second subscribe for the same id replaces the earlier callback.
        subscribers[placementId] = function
    }

    fun unsubscribe(placementId: String) {
        subscribers.remove(placementId)
    }
}
