/*
 * Exposes a LevelPlay banner view through the core BannerAdapter contract. load builds a
 * LevelPlayBannerAdView from the weakly held activity, sets size, floor and placement, attaches
 * the inner Listener, applies any pending APS data, sets autorefresh, publishes the view and
 * starts loading. The Listener turns LevelPlay callbacks into loadListener and showListener
 * events. Impressions take a separate path: on load the adapter registers its auction id with
 * LevelPlayBannerHandler, which later calls onAdImpression. destroy unregisters the adapter and
 * releases the view.
 */
package com.drabenex.xmediator.mediation.levelplay.banner

import android.app.Activity
import android.view.View

import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.LevelPlayLoadParams
import com.drabenex.xmediator.mediation.levelplay.aps.LevelPlayMediationAPS
import com.drabenex.xmediator.mediation.levelplay.ecpm
import com.drabenex.xmediator.mediation.levelplay.levelPlay
import com.drabenex.xmediator.mediation.levelplay.toAdapterImpressionInfo
import com.drabenex.xmediator.mediation.levelplay.toExtrasMap
import com.drabenex.xmediator.mediation.levelplay.toLevelPlayAdSize
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import com.unity3d.mediation.impression.LevelPlayImpressionData

import java.lang.ref.WeakReference

class LevelPlayBannerAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val bannerSize: BannerSize,
    private val loadParams: LevelPlayLoadParams
) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    /**
     * Set to true because this adapter reports impressions itself through
     * showListener.onNetworkImpression.
     */
    override var networkImpressionAware: Boolean = true

    /**
     * As an inner class, the Listener reads loadListener and showListener when each callback
     * fires, so listeners assigned after load still get events.
     */
    private val listener: Listener = Listener()
    /**
     * Null before load and after destroy, which is why every use goes through a safe call.
     */
    private var bannerView: LevelPlayBannerAdView? = null

    override fun load() {
        XMediatorLogger.debug(Category.levelPlay) { "~Banner load" }
        val activity = activityWeakReference.get()
        // Only a weak reference is kept, so the activity may already be collected; in that case
        // load fails with MISSING_ACTIVITY and no view is built.
        if (activity == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "MISSING_ACTIVITY"))
            return
        }

        bannerView =
            LevelPlayBannerAdView(
                activity,
                loadParams.adUnitId,
                buildConfig()
            )
        // The listener is attached before loadAd so that no load callback is missed.
        bannerView?.setBannerListener(listener)

        // APS data is consumed before loadAd so that this request can carry it.
        LevelPlayMediationAPS.setLevelPlayAPSNetworkDataFor(loadParams.apsSlotId)
        if (loadParams.enableAutorefresh) {
            XMediatorLogger.debug(Category.levelPlay) { "Resume banner autorefresh" }
            bannerView?.resumeAutoRefresh()
        } else {
            XMediatorLogger.debug(Category.levelPlay) { "Pause banner autorefresh" }
            bannerView?.pauseAutoRefresh()
        }

        // The view is published before loadAd, so the host can hold it before onAdLoaded fires.
        view = bannerView
        bannerView?.loadAd()
    }

    private fun buildConfig(): LevelPlayBannerAdView.Config =
        LevelPlayBannerAdView
            .Config
            .Builder()
            .setAdSize(bannerSize.toLevelPlayAdSize())
            .apply {
                // Floor and placement are set only when present; a null value leaves the SDK
                // default in place.
                loadParams.priceFloor?.let { bidFloor -> setBidFloor(bidFloor) }
                loadParams.adSpace?.let { adSpace -> setPlacementName(adSpace) }
            }.build()

    override fun destroy() {
        XMediatorLogger.debug(Category.levelPlay) { "~Banner destroy" }
        // Unregistering first stops a late impression for this adapter's auctions from reaching an
        // adapter that is being torn down.
        LevelPlayBannerHandler.unregister(this)
        bannerView?.destroy()
        bannerView = null
    }

    private inner class Listener : LevelPlayBannerAdViewListener {
        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.info(Category.levelPlay) { "~Banner onAdLoaded: $adInfo" }
            // Impressions are matched by auction id, so the id of each successful load is
            // recorded; with several loads, every auction id points back to this adapter.
            LevelPlayBannerHandler.registerForImpression(adInfo.auctionId, this@LevelPlayBannerAdapter)
            loadListener?.onLoaded(
                AdapterLoadInfo(
                    null,
                    adInfo.adNetwork,
                    adInfo.ecpm.toExtrasMap()
                )
            )
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            XMediatorLogger.info(Category.levelPlay) { "~Banner onAdLoadFailed: $error" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(error.errorCode, error.errorMessage)
            )
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner onAdClicked: $adInfo" }
            showListener?.onClicked()
        }

        /**
         * Expansion and collapse are reported as showed and dismissed, so the core sees a show and
         * dismiss pair around a banner's full-screen expansion.
         */
        override fun onAdCollapsed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner onAdCollapsed: $adInfo" }
            showListener?.onDismissed()
        }

        override fun onAdDisplayFailed(
            adInfo: LevelPlayAdInfo,
            error: LevelPlayAdError
        ) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner onAdDisplayFailed: error=$error, adInfo=$adInfo" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.errorCode, error.errorMessage))
        }

        /**
         * Display is only logged; impressions reach the core through onAdImpression instead.
         */
        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner onAdDisplayed: $adInfo" }
        }

        override fun onAdExpanded(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner onAdExpanded: $adInfo" }
            showListener?.onShowed()
        }

        override fun onAdLeftApplication(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner onAdLeftApplication: $adInfo" }
        }
    }

    /**
     * Called by LevelPlayBannerHandler when an impression matches one of this adapter's auction
     * ids, not by the view listener.
     */
    fun onAdImpression(impressionData: LevelPlayImpressionData) {
        XMediatorLogger.info(Category.levelPlay) { "~Banner onAdImpression: $impressionData" }
        showListener?.onNetworkImpression(impressionData.toAdapterImpressionInfo())
    }
}
