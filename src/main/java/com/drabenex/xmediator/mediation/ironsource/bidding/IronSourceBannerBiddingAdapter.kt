/*
 * Loads a bidding banner through the ironSource ad SDK for one instance and payload, then exposes
 * the loaded view to the mediation layer. load() checks the activity and the payload, builds a
 * request with the mapped size and passes the inner Listener to BannerAdLoader. That Listener
 * object receives the load result and, once it is attached to the loaded view, the view's click
 * and shown events. Results go to loadListener and showListener; an event that arrives while the
 * matching listener is null is dropped. bannerView and view are set together on a successful load
 * and cleared together in destroy().
 */
package com.drabenex.xmediator.mediation.ironsource.bidding

import android.app.Activity
import android.view.View

import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.IronSourceLoadParams
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.AdSize
import com.unity3d.ironsourceads.banner.BannerAdLoader
import com.unity3d.ironsourceads.banner.BannerAdLoaderListener
import com.unity3d.ironsourceads.banner.BannerAdRequest
import com.unity3d.ironsourceads.banner.BannerAdView
import com.unity3d.ironsourceads.banner.BannerAdViewListener

import java.lang.ref.WeakReference

/**
 * The activity is held only weakly; if it has been collected by the time load() runs, loading
 * fails at once with MISSING_ACTIVITY and no request is made.
 */
internal class IronSourceBannerBiddingAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val loadParams: IronSourceLoadParams,
    private val bannerSize: BannerSize
) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    /**
     * Left false; nothing in this class changes it.
     */
    override var networkImpressionAware: Boolean = false
    /**
     * Set to the loaded BannerAdView in onBannerAdLoaded and reset by destroy(); it stays null
     * after a failed load.
     */
    override var view: View? = null

    /**
     * Same object as view, but typed for the network API so destroy() can detach the listener and
     * destroy it.
     */
    private var bannerView: BannerAdView? = null
    /**
     * One instance serves as both the loader listener and the view listener, so the load callback
     * can attach itself to the loaded view.
     */
    private val listener = Listener()

    override fun load() {
        XMediatorLogger.debug(Category.ironSource) { "Banner bidding adapter load() called" }
        val activity = activityWeakReference.get()
        if (activity == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "MISSING_ACTIVITY"))
            return
        }
        // A bidding load needs the payload; a null payload fails with MISSING_PAYLOAD before any
        // network request is made.
        if (loadParams.payload == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "MISSING_PAYLOAD"))
            return
        }

        BannerAdLoader.loadAd(
            BannerAdRequest.Builder(
                activity,
                loadParams.instanceId,
                loadParams.payload,
                bannerSize.toAdSize()
            ).build(), listener
        )
    }

    /**
     * Detaches the listener, destroys the network banner view and drops the references, so later
     * view events no longer reach loadListener or showListener.
     */
    override fun destroy() {
        bannerView?.setListener(null)
        bannerView?.destroy()
        bannerView = null
        view = null
    }

    /**
     * Mrec maps to a medium rectangle, Phone to a standard banner and Tablet to a leaderboard; any
     * other size falls back to a standard banner.
     */
    private fun BannerSize.toAdSize(): AdSize = when (this) {
        BannerSize.Mrec -> AdSize.mediumRectangle()
        BannerSize.Phone -> AdSize.banner()
        BannerSize.Tablet -> AdSize.leaderboard()
        else -> AdSize.banner()
    }

    private inner class Listener : BannerAdLoaderListener, BannerAdViewListener {

        override fun onBannerAdLoadFailed(error: IronSourceError) {
            XMediatorLogger.info(Category.ironSource) { "onBannerAdLoadFailed: $error" }
            // The network error code and message are passed through unchanged as a RequestFailed
            // error.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    error.errorCode,
                    reason = error.errorMessage
                )
            )
        }

        override fun onBannerAdLoaded(bannerAdView: BannerAdView) {
            XMediatorLogger.info(Category.ironSource) { "onBannerAdLoaded: ${bannerAdView.adInfo}" }
            // The listener is attached before the view is published, so click and shown events
            // raised by the view reach showListener.
            bannerAdView.setListener(this@Listener)
            bannerView = bannerAdView
            view = bannerAdView
            // The network ad id is reported as the auctionId of the load info.
            loadListener?.onLoaded(AdapterLoadInfo(auctionId = bannerAdView.adInfo.adId))
        }

        override fun onBannerAdClicked(bannerAd: BannerAdView) {
            XMediatorLogger.debug(Category.ironSource) { "onBannerAdClicked: ${bannerAd.adInfo}" }
            showListener?.onClicked()
        }

        override fun onBannerAdShown(bannerAd: BannerAdView) {
            XMediatorLogger.debug(Category.ironSource) { "onBannerAdShown: ${bannerAd.adInfo}" }
            showListener?.onShowed()
        }
    }
}
