/*
 * Routes LevelPlay banner impressions to the adapter that loaded the matching auction. Entries map
 * auction ids to weak adapter references, so the registry never keeps an adapter alive.
 */
package com.drabenex.xmediator.mediation.levelplay.banner

import com.unity3d.mediation.impression.LevelPlayImpressionData

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

object LevelPlayBannerHandler {
    private var listeners = ConcurrentHashMap<String, WeakReference<LevelPlayBannerAdapter>>()

    fun registerForImpression(
        auctionId: String,
        adapter: LevelPlayBannerAdapter
    ) {
        listeners[auctionId] = WeakReference(adapter)
    }

    /**
     * Scans all entries because one adapter can own several auction ids.
     */
    fun unregister(adapter: LevelPlayBannerAdapter) {
        listeners
            .filterValues { it.get() == adapter }
            .forEach { listeners.remove(it.key) }
    }

    fun onAdImpression(impressionData: LevelPlayImpressionData) {
        // Removing the entry delivers at most one impression per auction; an unknown id or a
        // collected adapter is ignored.
        listeners.remove(impressionData.auctionId)?.get()?.onAdImpression(impressionData)
    }
}
