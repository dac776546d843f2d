/*
 * Exposes a FullscreenAd as a rewarded ad, forwarding load, readiness, show and destroy to it
 * unchanged. Instances come from create, which refuses to run before XMediator is initialized and
 * requests an ad of type REWARDED. One Listener object fills the load, show and reward slots, and
 * getListener reads it back from the show slot only.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.RewardListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.di.XMediatorDependencies
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAd
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

class Rewarded(private val fullscreen: FullscreenAd) {

    /**
     * A single implementation receives load, show and reward callbacks.
     */
    interface Listener : LoadListener, ShowListener, RewardListener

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
     * Returns null when the show listener is unset or is not a Rewarded.Listener, even if a reward
     * listener was assigned separately.
     */
    fun getListener() = fullscreen.showListener as? Listener

    /**
     * All three slots get the same object, so passing null clears load, show and reward callbacks
     * together.
     */
    fun setListener(listener: Listener?) {
        fullscreen.showListener = listener
        fullscreen.loadListener = listener
        fullscreen.rewardListener = listener
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(activity: Activity, placementId: String, cacheAd: Boolean = false, prebiddingEnabled: Boolean = false): Rewarded {
            // error throws IllegalStateException, so no FullscreenAd is built until initialization
            // has happened.
            if (!XMediatorDependencies.isInitialized()) error("XMediator has not been initialized yet. Make sure to call XMediator.initialize()")

            return Rewarded(
                XMediatorDependencies.createFullscreenAd(
                    AdType.REWARDED,
                    activity,
                    placementId,
                    cacheAd,
                    prebiddingEnabled
                )
            )
        }
    }
}
