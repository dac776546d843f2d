/*
 * Wraps a LevelPlay interstitial ad behind the mediation InterstitialAdapter contract. onLoad sets
 * the APS data for the slot, builds the ad with an optional bid floor, attaches one shared
 * Listener and starts loading, then registers that same listener for global impression data. The
 * Listener turns LevelPlay callbacks into calls on the base class's load and show listeners, and
 * keeps the auction id from the load so that impressions can be matched to this ad. onDestroy
 * undoes both registrations and drops the ad, after which isReady is false and a show call does
 * nothing.
 */
package com.drabenex.xmediator.mediation.levelplay.interstitial

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.LevelPlayLoadParams
import com.drabenex.xmediator.mediation.levelplay.ecpm
import com.drabenex.xmediator.mediation.levelplay.levelPlay
import com.drabenex.xmediator.mediation.levelplay.toAdapterImpressionInfo
import com.drabenex.xmediator.mediation.levelplay.toExtrasMap
import com.drabenex.xmediator.mediation.levelplay.aps.LevelPlayMediationAPS
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

class LevelPlayInterstitialAdapter(
    private val loadParams: LevelPlayLoadParams
) : InterstitialAdapter(), ShowableFromAdSpace {

    /**
     * A single instance is both the ad's event listener and the global impression listener, so
     * onDestroy can remove the same object it registered.
     */
    private val listener = Listener()
    /**
     * Null until onLoad runs, and null again after onDestroy.
     */
    private var interstitial: LevelPlayInterstitialAd? = null
    /**
     * Auction id of the loaded ad, written by onAdLoaded and onAdInfoChanged and read by
     * onImpressionSuccess to filter impressions.
     */
    private var auctionId: String? = null

    /**
     * False when no ad has been created yet or it has been destroyed.
     */
    override fun isReady(): Boolean = interstitial?.isAdReady() ?: false

    override fun onLoad() {
        // Done first, ahead of creating the ad and issuing its load request.
        LevelPlayMediationAPS.setLevelPlayAPSNetworkDataFor(loadParams.apsSlotId)
        interstitial =
            LevelPlayInterstitialAd(loadParams.adUnitId, buildConfig()).apply {
                // The listener is attached before loadAd so that the load result has a receiver.
                setListener(listener)
                loadAd()
            }
        // Impression data comes through a global LevelPlay listener rather than the ad's own
        // listener, so it is registered here and must be removed in onDestroy.
        LevelPlay.addImpressionDataListener(listener)
    }

    override fun onShowed(activity: Activity) = internalShow(activity)

    override fun onShowed(activity: Activity, adSpace: String) = internalShow(activity, adSpace)

    private fun buildConfig(): LevelPlayInterstitialAd.Config =
        LevelPlayInterstitialAd.Config.Builder()
            .apply {
                // The bid floor is set only when a price floor is given; otherwise the default
                // config is built.
                loadParams.priceFloor?.run { setBidFloor(this) }
            }.build()

    private fun internalShow(activity: Activity, adSpace: String? = null) {
        // Does nothing if onLoad has not run or onDestroy has cleared the ad; adSpace is null when
        // the one-argument onShowed is used.
        interstitial?.showAd(activity, adSpace)
    }

    override fun onDestroy() {
        // Unregisters the global listener, detaches the ad's listener so that late callbacks from
        // this ad stop reaching the base listeners, then drops the reference so isReady returns
        // false.
        LevelPlay.removeImpressionDataListener(listener)
        interstitial?.setListener(null)
        interstitial = null
    }

    /**
     * Inner, so that callbacks can update the adapter's auctionId and reach the base class's
     * listeners.
     */
    private inner class Listener : LevelPlayInterstitialAdListener, LevelPlayImpressionDataListener {

        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            // Stored before the load is reported, so a later impression from this auction passes
            // the filter.
            auctionId = adInfo.auctionId
            XMediatorLogger.info(Category.levelPlay) { "~Interstitial onAdLoaded: $adInfo" }
            loadListener?.onLoaded(
                AdapterLoadInfo(
                    subNetwork = adInfo.adNetwork,
                    auctionData = adInfo.ecpm.toExtrasMap()
                )
            )
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            XMediatorLogger.info(Category.levelPlay) { "~Interstitial onAdLoadFailed: $error" }
            // LevelPlay's error code and message are passed on unchanged inside RequestFailed.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(error.errorCode, error.errorMessage)
            )
        }

        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Interstitial onAdDisplayed: $adInfo" }
            showListener?.onShowed()
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Interstitial onAdClicked: $adInfo" }
            showListener?.onClicked()
        }

        override fun onAdClosed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Interstitial onAdClosed: $adInfo" }
            showListener?.onDismissed()
        }

        override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
            XMediatorLogger.warning(Category.levelPlay) { "~Interstitial onAdDisplayFailed: $error - $adInfo" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.errorCode, error.errorMessage))
        }

        override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
            // Keeps the stored id in step with the ad's current auction so that later impressions
            // still match.
            auctionId = adInfo.auctionId
            XMediatorLogger.info(Category.levelPlay) { "~Interstitial onAdInfoChanged: $adInfo" }
        }

        override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
            val impressionAuctionId = impressionData.auctionId
            // The global listener sees every LevelPlay impression, and only those with format
            // "interstitial" and this ad's auction id are forwarded; with auctionId "A", a
            // rewarded_video impression or an interstitial from auction "B" is dropped.
            impressionData.takeIf {
                it.adFormat == "interstitial" && impressionAuctionId == auctionId
            }?.run {
                XMediatorLogger.info(Category.levelPlay) { "~Interstitial onAdImpression: $impressionData" }
                showListener?.onNetworkImpression(impressionData.toAdapterImpressionInfo())
            }
        }
    }
}
