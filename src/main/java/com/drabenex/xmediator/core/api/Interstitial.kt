/*
 * Exposes a FullscreenAd as an interstitial, forwarding load, readiness, show and destroy to it
 * unchanged. Instances come from create, which refuses to run before XMediator is initialized and
 * requests an ad of type INTERSTITIAL. One Listener object fills both the load and show slots, and
 * getListener reads it back from the show slot.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.di.XMediatorDependencies
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAd
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

class Interstitial(private val fullscreen: FullscreenAd) {

    interface Listener : LoadListener, ShowListener

    /**
     * JvmOverloads gives Java callers a no-argument load that uses an empty CustomProperties.
     */
    @JvmOverloads
    fun load(customProperties: CustomProperties = CustomProperties()) =
        fullscreen.load(customProperties)

    fun isReady() = fullscreen.isReady()

    /**
     * Passes a null ad space, so calls without an ad space take the same show path.
     */
    fun show(activity: Activity) = fullscreen.show(activity, null)

    fun show(activity: Activity, adSpace: String) = fullscreen.show(activity, adSpace)

    fun destroy() = fullscreen.destroy()

    /**
     * Returns null when the show listener is unset or is not an Interstitial.Listener, for
     * instance one assigned on the FullscreenAd directly.
     */
    fun getListener() = fullscreen.showListener as? Listener

    /**
     * Both slots get the same object, so passing null clears load and show callbacks together.
     */
    fun setListener(listener: Listener?) {
        fullscreen.showListener = listener
        fullscreen.loadListener = listener
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(activity: Activity, placementId: String, cacheAd: Boolean = false, prebiddingEnabled: Boolean = false): Interstitial {
            // error throws IllegalStateException, so no FullscreenAd is built until initialization
            // has happened.
            if (!XMediatorDependencies.isInitialized()) error("XMediator has not been initialized yet. Make sure to call XMediator.initialize()")

            return Interstitial(
                XMediatorDependencies.createFullscreenAd(
                    AdType.INTERSTITIAL,
                    activity,
                    placementId,
                    cacheAd,
                    prebiddingEnabled
                )
            )
        }
    }
}
