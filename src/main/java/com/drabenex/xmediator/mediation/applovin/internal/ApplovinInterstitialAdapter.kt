/*
 * Puts an ApplovinInterstitialAd behind the InterstitialAdapter contract, so the core loads,
 * checks readiness, shows with or without an ad space, and destroys through it. Show events reach
 * the core because showListener is stored on the wrapped ad, where its MAX listener reads it.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal class ApplovinInterstitialAdapter(
    private val interstitial: ApplovinInterstitialAd
) : InterstitialAdapter(), ShowableFromAdSpace {

    override var showListener: AdapterShowListener?
        get() = interstitial.showListener
        set(value) {
            interstitial.showListener = value
        }

    override fun isReady() = interstitial.isReady()

    override fun onDestroy() {
        interstitial.destroy()
    }

    /**
     * Registering the result listener builds a fresh MAX ad, which load() then requests. Calling
     * load() alone would do nothing. A success reports creative id, network name and reported
     * eCPM, and a failure is passed through unchanged.
     */
    override fun onLoad() {
        interstitial.loadListener(object : ApplovinInterstitialAd.LoadResultListener {
            override fun onLoaded(ad: MaxAd) {
                loadListener?.onLoaded(AdapterLoadInfo(
                    ad.creativeId,
                    ad.networkName,
                    mapOf("reported_ecpm" to BidInfoHelper.ecpm(ad))
                ))
            }

            override fun onFailed(error: AdapterLoadError.RequestFailed) {
                loadListener?.onFailedToLoad(error)
            }
        }).load()
    }

    override fun onShowed(activity: Activity) {
        interstitial.show(activity)
    }

    /**
     * The ad space is handed to the wrapped ad's showAd together with the activity.
     */
    override fun onShowed(activity: Activity, adSpace: String) {
        interstitial.onShowed(activity, adSpace)
    }
}
