/*
 * Keeps the set of public banner listeners and relays each load, impression and click to every one
 * of them with its placement id. The default CopyOnWriteArraySet ignores duplicate registrations
 * and iterates a snapshot.
 */
package com.weldedor.android.xmediator.core.banner

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.weldedor.android.xmediator.core.api.BannerAds
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Fans every placement's banner events out to the registered listeners.
 */
internal class BannerEventNotifier(
    private val listeners: MutableSet<BannerAds.Listener> = CopyOnWriteArraySet(),
) {
    fun addListener(listener: BannerAds.Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: BannerAds.Listener) {
        listeners.remove(listener)
    }

    /**
     * With the default set, a listener added or removed during delivery does not change the
     * current event's delivery.
     */
    fun onLoaded(placementId: String, loadResult: LoadResult) = listeners.forEach { it.onLoaded(placementId, loadResult) }

    fun onImpression(placementId: String, impressionData: ImpressionData) =
        listeners.forEach { it.onImpression(placementId, impressionData) }

    fun onClicked(placementId: String) = listeners.forEach { it.onClicked(placementId) }
}
