/*
 * Presents an interstitial that was already loaded during bidding as an InterstitialAdapter.
 * Readiness, show, destroy and the show listener all go to the wrapped MAX interstitial.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal class ApplovinBidInterstitialAdapter(
    params: InterstitialParams,
) : InterstitialAdapter() {

    private val wrapper = params.interstitial

    override var showListener: AdapterShowListener?
        get() = wrapper.maxInterstitial.showListener
        set(value) {
            wrapper.maxInterstitial.showListener = value
        }

    override fun isReady() = wrapper.maxInterstitial.isReady()

    override fun onDestroy() {
        wrapper.maxInterstitial.destroy()
    }

    /**
     * No request is made here. If the ad is ready, the load succeeds at once with the bid's
     * creative id and network name, or with empty load info when no bid was recorded. Otherwise it
     * fails as Unexpected.
     */
    override fun onLoad() {
        if (isReady()) {
            loadListener?.onLoaded(wrapper.loadedBid?.let {
                AdapterLoadInfo(
                    it.creativeId,
                    it.networkName
                )
            } ?: AdapterLoadInfo())
        } else {
            loadListener?.onFailedToLoad(AdapterLoadError.Unexpected)
        }
    }

    override fun onShowed(activity: Activity) {
        wrapper.maxInterstitial.show(activity)
    }
}
