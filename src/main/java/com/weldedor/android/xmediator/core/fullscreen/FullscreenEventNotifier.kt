/*
 * Relays each ad event, tagged with its placement id, to every listener in the set, acting as the
 * shared hub that the per-placement forwarding listeners call into. With the default
 * CopyOnWriteArraySet, each forEach walks a snapshot, so listeners can be added or removed while
 * an event is being delivered.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.FullscreenListener
import com.weldedor.android.xmediator.core.api.RewardedAds
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Fans the events of every placement's ad out to the registered listeners, in registration order.
 */
internal class FullscreenEventNotifier<L : FullscreenListener>(
    private val listeners: MutableSet<L> = CopyOnWriteArraySet(),
) {
    /**
     * Adding a listener that is already in the set changes nothing, so it is not called twice.
     */
    fun addListener(listener: L) {
        listeners.add(listener)
    }

    fun removeListener(listener: L) {
        listeners.remove(listener)
    }

    /**
     * Listeners run synchronously on the caller's thread, and an exception from one stops the
     * later ones from hearing this event.
     */
    fun onLoaded(placementId: String, loadResult: LoadResult) = listeners.forEach { it.onLoaded(placementId, loadResult) }

    fun onShowed(placementId: String) = listeners.forEach { it.onShowed(placementId) }

    fun onFailedToShow(placementId: String, showError: ShowError) = listeners.forEach { it.onFailedToShow(placementId, showError) }

    fun onImpression(placementId: String, impressionData: ImpressionData) =
        listeners.forEach { it.onImpression(placementId, impressionData) }

    fun onClicked(placementId: String) = listeners.forEach { it.onClicked(placementId) }

    fun onDismissed(placementId: String) = listeners.forEach { it.onDismissed(placementId) }

    /**
     * Only rewarded listeners hear of rewards.
     */
    fun onEarnedReward(placementId: String) = listeners.forEach { (it as? RewardedAds.Listener)?.onEarnedReward(placementId) }
}
