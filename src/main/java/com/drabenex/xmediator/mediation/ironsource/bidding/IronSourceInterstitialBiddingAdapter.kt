/*
 * Loads and shows a bidding interstitial through the ironSource ad SDK and forwards its callbacks
 * to the mediation listeners. onLoad checks the activity and the payload, then sends the request
 * to InterstitialAdLoader with the inner Listener. On success the ad is stored in interstitialAd,
 * which isReady() reads. The same Listener is attached to the ad only in onShowed, just before
 * show, so shown, click, dismiss and failure events reach showListener. onDestroy detaches the
 * listener and drops the ad reference, after which isReady() returns false and onShowed does
 * nothing.
 */
package com.drabenex.xmediator.mediation.ironsource.bidding

import android.app.Activity

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.IronSourceLoadParams
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.interstitial.InterstitialAd
import com.unity3d.ironsourceads.interstitial.InterstitialAdListener
import com.unity3d.ironsourceads.interstitial.InterstitialAdLoader
import com.unity3d.ironsourceads.interstitial.InterstitialAdLoaderListener
import com.unity3d.ironsourceads.interstitial.InterstitialAdRequest

import java.lang.ref.WeakReference

/**
 * The weak activity is used only for a presence check at load time; the activity used for showing
 * comes as a parameter to onShowed.
 */
internal class IronSourceInterstitialBiddingAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val loadParams: IronSourceLoadParams
) : InterstitialAdapter() {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    private var interstitialAd: InterstitialAd? = null
    private val listener = Listener()
    /**
     * False until a load succeeds and again after onDestroy; otherwise it returns the ad's own
     * isReadyToShow flag.
     */
    override fun isReady(): Boolean =
        interstitialAd?.isReadyToShow ?: false

    override fun onLoad() {
        XMediatorLogger.debug(Category.ironSource) { "Interstitial bidding adapter load() called" }
        // The activity is only checked here; unlike the banner request, the interstitial request
        // is built without it.
        if (activityWeakReference.get() == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "MISSING_ACTIVITY"))
            return
        }
        // A null payload fails with MISSING_PAYLOAD without contacting the network.
        if (loadParams.payload == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "MISSING_PAYLOAD"))
            return
        }

        InterstitialAdLoader.loadAd(
            InterstitialAdRequest.Builder(
                loadParams.instanceId,
                loadParams.payload
            ).build(), listener
        )
    }

    /**
     * With no loaded ad, or after onDestroy, both calls are skipped, so no show callback fires.
     */
    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.ironSource) { "Interstitial bidding adapter onShowed() called" }
        // The listener is attached here, not on load, so ad events start to reach showListener
        // only once a show is requested.
        interstitialAd?.setListener(listener)
        interstitialAd?.show(activity)
    }

    override fun onDestroy() {
        // Detaching first stops later ad events from reaching the listeners; the ad is then
        // released, and no destroy call is made on it.
        interstitialAd?.setListener(null)
        interstitialAd = null
    }

    private inner class Listener : InterstitialAdLoaderListener, InterstitialAdListener {

        override fun onInterstitialAdLoaded(interstitialAd: InterstitialAd) {
            XMediatorLogger.info(Category.ironSource) { "onInterstitialAdLoaded: ${interstitialAd.adInfo}" }
            // The explicit receiver is needed because the parameter shadows the outer field.
            this@IronSourceInterstitialBiddingAdapter.interstitialAd = interstitialAd
            // The network ad id is reported as the auctionId of the load info.
            loadListener?.onLoaded(AdapterLoadInfo(auctionId = interstitialAd.adInfo.adId))
        }

        override fun onInterstitialAdLoadFailed(error: IronSourceError) {
            XMediatorLogger.info(Category.ironSource) { "onInterstitialAdLoadFailed: $error" }
            // The network error code and message become a RequestFailed error.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    error.errorCode,
                    reason = error.errorMessage
                )
            )
        }

        override fun onInterstitialAdShown(interstitialAd: InterstitialAd) {
            XMediatorLogger.debug(Category.ironSource) { "onInterstitialAdShown: ${interstitialAd.adInfo}" }
            showListener?.onShowed()
        }

        override fun onInterstitialAdFailedToShow(
            interstitialAd: InterstitialAd,
            error: IronSourceError
        ) {
            XMediatorLogger.warning(Category.ironSource) { "onInterstitialAdFailedToShow: interstitialAd=${interstitialAd.adInfo}, $error" }
            // The network error code and message are passed on as a ShowFailed error.
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    error.errorCode,
                    error.errorMessage
                )
            )
        }

        override fun onInterstitialAdClicked(interstitialAd: InterstitialAd) {
            XMediatorLogger.debug(Category.ironSource) { "onInterstitialAdClicked: ${interstitialAd.adInfo}" }
            showListener?.onClicked()
        }

        override fun onInterstitialAdDismissed(interstitialAd: InterstitialAd) {
            XMediatorLogger.debug(Category.ironSource) { "onInterstitialAdDismissed: ${interstitialAd.adInfo}" }
            // Dismissal is forwarded as is; the stored ad is kept until onDestroy clears it.
            showListener?.onDismissed()
        }
    }
}
