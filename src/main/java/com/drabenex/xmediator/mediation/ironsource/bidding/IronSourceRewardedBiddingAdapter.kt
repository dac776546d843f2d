/*
 * Loads and shows one ironSource rewarded ad through the bidding API and relays its events to the
 * mediation listeners. onLoad checks that the activity is still alive and that the load params
 * carry a payload, then asks RewardedAdLoader for an ad. The single inner Listener receives the
 * result, keeps the ad and reports load success or failure. isReady stays false until that stored
 * ad exists and reports itself ready to show. onShowed attaches the same Listener before showing,
 * so display, click, dismiss and reward events reach showListener and rewardListener; onDestroy
 * detaches it and drops the ad.
 */
package com.drabenex.xmediator.mediation.ironsource.bidding

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.IronSourceLoadParams
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.rewarded.RewardedAd
import com.unity3d.ironsourceads.rewarded.RewardedAdListener
import com.unity3d.ironsourceads.rewarded.RewardedAdLoader
import com.unity3d.ironsourceads.rewarded.RewardedAdLoaderListener
import com.unity3d.ironsourceads.rewarded.RewardedAdRequest
import java.lang.ref.WeakReference

internal class IronSourceRewardedBiddingAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val loadParams: IronSourceLoadParams,
) : RewardedAdapter() {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    private var rewardedAd: RewardedAd? = null
    private val listener = Listener()

    /**
     * Returns false while no ad has been loaded, and again after onDestroy clears it.
     */
    override fun isReady(): Boolean = rewardedAd?.isReadyToShow() ?: false

    override fun onLoad() {
        // The activity is only checked for presence here; the load request itself does not take
        // it.
        val activity = activityWeakReference.get()

        XMediatorLogger.debug(Category.ironSource) { "Rewarded bidding adapter load() called" }

        // Both early exits report failure synchronously and make no SDK request; with no
        // loadListener set, the failure goes unreported.
        if (activity == null) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorName = "MISSING_ACTIVITY"
                )
            )
            return
        }

        val requestPayload = loadParams.payload
        if (requestPayload == null) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorName = "MISSING_PAYLOAD"
                )
            )
            return
        }

        // The result arrives later through the shared Listener, which either stores the ad or
        // reports a RequestFailed error.
        RewardedAdLoader.loadAd(
            RewardedAdRequest.Builder(
                loadParams.instanceId,
                requestPayload
            ).build(),
            listener
        )
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.ironSource) { "Rewarded bidding adapter onShowed() called" }
        // Show events are wired only at this point; if no ad was loaded, both calls are skipped,
        // nothing is shown and showListener gets no callback.
        rewardedAd?.setListener(listener)
        rewardedAd?.show(activity)
    }

    override fun onDestroy() {
        // Detaching first stops further events from the released ad reaching this adapter's
        // listeners.
        rewardedAd?.setListener(null)
        rewardedAd = null
    }

    private inner class Listener : RewardedAdLoaderListener, RewardedAdListener {

        override fun onRewardedAdLoaded(rewardedAd: RewardedAd) {
            XMediatorLogger.info(Category.ironSource) { "onRewardedAdLoaded: ${rewardedAd.adInfo}" }
            // Storing the ad here is what lets isReady and onShowed act on it.
            this@IronSourceRewardedBiddingAdapter.rewardedAd = rewardedAd
            // The ad's id from adInfo is passed on as the auction id.
            loadListener?.onLoaded(AdapterLoadInfo(auctionId = rewardedAd.adInfo.adId))
        }

        override fun onRewardedAdLoadFailed(error: IronSourceError) {
            XMediatorLogger.info(Category.ironSource) { "onRewardedAdLoadFailed: $error" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    reason = error.errorMessage,
                    adapterCode = error.errorCode,
                )
            )
        }

        override fun onRewardedAdShown(rewardedAd: RewardedAd) {
            XMediatorLogger.debug(Category.ironSource) { "onRewardedAdShown: ${rewardedAd.adInfo}" }
            showListener?.onShowed()
        }

        override fun onRewardedAdFailedToShow(rewardedAd: RewardedAd, error: IronSourceError) {
            XMediatorLogger.warning(Category.ironSource) { "onRewardedAdFailedToShow: rewardedAd=${rewardedAd.adInfo}, $error" }
            // Unlike a load failure, the SDK message is passed as errorName rather than as reason.
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    adapterCode = error.errorCode,
                    errorName = error.errorMessage
                )
            )
        }

        override fun onRewardedAdClicked(rewardedAd: RewardedAd) {
            XMediatorLogger.debug(Category.ironSource) { "onRewardedAdClicked: ${rewardedAd.adInfo}" }
            showListener?.onClicked()
        }

        override fun onRewardedAdDismissed(rewardedAd: RewardedAd) {
            XMediatorLogger.debug(Category.ironSource) { "onRewardedAdDismissed: ${rewardedAd.adInfo}" }
            showListener?.onDismissed()
        }

        override fun onUserEarnedReward(rewardedAd: RewardedAd) {
            XMediatorLogger.info(Category.ironSource) { "onUserEarnedReward: ${rewardedAd.adInfo}" }
            // The reward goes to rewardListener rather than showListener, so it is reported
            // separately from dismissal.
            rewardListener?.onEarnReward()
        }
    }
}
