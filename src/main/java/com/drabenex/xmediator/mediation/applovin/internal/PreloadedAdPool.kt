/*
 * Keeps one PreloadedAd per zone id, created with an empty queue on first request, and hands out
 * exclusive use of each zone.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import java.util.LinkedList

internal class PreloadedAdPool {
    private val preloadedAds = HashMap<String, PreloadedAd>()
    val zones: Map<String, PreloadedAd> get() = preloadedAds

    /**
     * Synchronized, so two callers cannot both see inUse as false: the first gets true and every
     * later call gets false.
     */
    @Synchronized
    fun tryAcquire(zoneId: String): Boolean {
        val preloadedAd = preloadedAds.getOrPut(zoneId, { PreloadedAd(queue = LinkedList()) })
        return if (preloadedAd.inUse) {
            false
        } else {
            preloadedAd.inUse = true
            true
        }
    }
}
