/*
 * Wraps a LevelPlay rewarded ad behind the mediation RewardedAdapter contract. It follows the same
 * flow as the interstitial adapter: onLoad sets the slot's APS data, creates the ad with an
 * optional bid floor, attaches the shared Listener, loads, and registers for global impression
 * data. The Listener forwards load, show and impression events to the base class's listeners and
 * also reports earned rewards through the reward listener. The auction id stored at load time ties
 * global impressions back to this ad, and onDestroy removes the registrations and clears the ad.
 */
package com.drabenex.xmediator.mediation.levelplay.rewarded

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.LevelPlayLoadParams
import com.drabenex.xmediator.mediation.levelplay.debugCategory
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
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener

class LevelPlayRewardedAdapter(
    private val loadParams: LevelPlayLoadParams
) : RewardedAdapter(), ShowableFromAdSpace {

    /**
     * One object serves as both the ad listener and the global impression listener; the same
     * reference is needed to unregister it in onDestroy.
     */
    private val listener = Listener()
    /**
     * Set by onLoad and cleared by onDestroy.
     */
    private var rewarded: LevelPlayRewardedAd? = null
    /**
     * Auction id of the current ad, set on load and on info change and compared against incoming
     * impressions.
     */
    private var auctionId: String? = null

    /**
     * Reports false before onLoad and after onDestroy, since there is no ad to ask.
     */
    override fun isReady(): Boolean = rewarded?.isAdReady() ?: false

    override fun onLoad() {
        // The hash code lets log lines from separate adapter instances be told apart.
        XMediatorLogger.info(debugCategory) {
            "#Rewarded ${hashCode()} called onLoad with params: $loadParams"
        }
        // Runs before the rewarded ad is created, so it precedes the load request.
        LevelPlayMediationAPS.setLevelPlayAPSNetworkDataFor(loadParams.apsSlotId)
        rewarded =
            LevelPlayRewardedAd(loadParams.adUnitId, buildConfig()).apply {
                // Attached before loadAd so that the load outcome is delivered to this adapter.
                setListener(listener)
                loadAd()
            }
        // The impression listener is global to LevelPlay, so it must be removed in onDestroy and
        // its events filtered by auction id.
        LevelPlay.addImpressionDataListener(listener)
    }

    override fun onShowed(activity: Activity) = internalShow(activity)

    override fun onShowed(activity: Activity, adSpace: String) = internalShow(activity, adSpace)

    private fun buildConfig(): LevelPlayRewardedAd.Config =
        LevelPlayRewardedAd.Config.Builder()
            .apply {
                // setBidFloor is called only for a non-null price floor; without one the builder's
                // defaults are used.
                loadParams.priceFloor?.run { setBidFloor(this) }
            }.build()

    private fun internalShow(activity: Activity, adSpace: String? = null) {
        // A no-op when there is no ad; adSpace stays null on the single-argument onShowed path.
        rewarded?.showAd(activity, adSpace)
    }

    override fun onDestroy() {
        // The global registration is undone first; the ad's listener is then cleared so that stray
        // callbacks are ignored, and the nulled field makes isReady false.
        LevelPlay.removeImpressionDataListener(listener)
        rewarded?.setListener(null)
        rewarded = null
    }

    /**
     * Inner class so it can write auctionId and call the inherited load, show and reward
     * listeners.
     */
    private inner class Listener : LevelPlayRewardedAdListener, LevelPlayImpressionDataListener {

        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            // Saved before notifying the load listener, so impressions for this auction are
            // recognised from then on.
            auctionId = adInfo.auctionId
            XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdLoaded: $adInfo" }
            loadListener?.onLoaded(
                AdapterLoadInfo(
                    subNetwork = adInfo.adNetwork,
                    auctionData = adInfo.ecpm.toExtrasMap()
                )
            )
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdLoadFailed: $error" }
            // The network's code and message are wrapped in RequestFailed without change.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(error.errorCode, error.errorMessage)
            )
        }

        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "#Rewarded onAdDisplayed: $adInfo" }
            showListener?.onShowed()
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "#Rewarded onAdClicked: $adInfo" }
            showListener?.onClicked()
        }

        override fun onAdClosed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "#Rewarded onAdClosed: $adInfo" }
            showListener?.onDismissed()
        }

        override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
            XMediatorLogger.warning(Category.levelPlay) { "#Rewarded onAdDisplayFailed: $error - $adInfo" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.errorCode, error.errorMessage))
        }

        override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
            // Updates the id when LevelPlay reports new ad info, so impressions from the new
            // auction still match.
            auctionId = adInfo.auctionId
            XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdInfoChanged: $adInfo" }
        }

        override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
            val impressionAuctionId = impressionData.auctionId
            // Only impressions whose format is "rewarded_video" and whose auction id equals the
            // stored one are forwarded; with auctionId "A", an interstitial impression or a
            // rewarded_video impression from auction "B" is ignored.
            impressionData.takeIf {
                it.adFormat == "rewarded_video" && impressionAuctionId == auctionId
            }?.run {
                XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdImpression: $impressionData" }
                showListener?.onNetworkImpression(impressionData.toAdapterImpressionInfo())
            }
        }

        override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
            XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdRewarded: $reward - $adInfo" }
            // Only the event is forwarded: reward and adInfo are logged but not passed to the
            // reward listener.
            rewardListener?.onEarnReward()
        }
    }
}
