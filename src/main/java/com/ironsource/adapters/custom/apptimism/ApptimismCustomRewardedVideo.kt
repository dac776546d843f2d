/*
 * Bridges a mediation rewarded-video slot to the Apptimism rewarded ad. loadAd reads the instance
 * name from the network settings and requests an ad tagged with a shared auction id, keeping the
 * loaded ad and the caller's activity. showAd attaches a listener that turns the ad's display,
 * click, finish and failure events into mediation callbacks, then shows the ad in that activity.
 * loadAd has to succeed before showAd or isAdAvailable can find an ad. releaseMemory drops the ad
 * and activity and resets the shared auction id.
 */
package com.ironsource.adapters.custom.apptimism

import android.app.Activity
import com.apptimism.ads.AdRequest
import com.apptimism.ads.AptError
import com.apptimism.ads.RewardedAd
import com.apptimism.ads.RewardedAdLoadCallback
import com.apptimism.ads.RewardedAdShowListener
import com.apptimism.internal.ads.AdSystem
import com.apptimism.internal.utils.auctionId
import com.apptimism.internal.utils.instanceName
import com.apptimism.internal.utils.mediationNetwork
import com.ironsource.adapters.custom.apptimism.internal.WaterfallIdManager
import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.model.NetworkSettings
import org.json.JSONException

class ApptimismCustomRewardedVideo @Throws(JSONException::class) constructor(networkSettings: NetworkSettings) : BaseRewardedVideo<ApptimismCustomAdapter>(networkSettings) {

    /**
     * Read once from the "cpmValue" key of the rewarded-video settings, e.g. {"cpmValue":"12"}
     * gives "12"; a missing key gives null.
     */
    private val instanceId: String?
    private var activity: Activity? = null
    /**
     * Set only by the load success callback, so a non-null value means an ad has loaded and has
     * not been released.
     */
    private var rewardedAd: RewardedAd? = null

    private companion object {
        private const val TAG = "AptCustomRewardedVideo"

        // Shared across instances so every load in one waterfall reports the same auction id
        val waterfallIdManager = WaterfallIdManager()
    }

    init {
        networkAdapter?.appSettings = networkSettings.applicationSettings
        instanceId = getNetworkSettings().rewardedVideoSettings?.optString("cpmValue", null)
        networkAdapter?.log(TAG, "Creating ad $instanceId")
    }

    override fun loadAd(adData: AdData, activity: Activity, listener: RewardedVideoAdListener) {
        this.activity = activity

        // Catches both a missing key and an empty value, and fails with code 0 without calling the
        // ad SDK.
        if (instanceId.isNullOrEmpty()) {
            val error = "Couldn't load rewarded video, cause instance is null or empty."
            val errorType = AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
            networkAdapter?.log(TAG, error)
            listener.onAdLoadFailed(errorType, 0, error)
            return
        }

        val adRequest = AdRequest {
            // Every instance loading before the next reset gets the same auction id from the
            // shared manager.
            auctionId = waterfallIdManager.getOrCreate()
            // The qualified this is needed because inside the builder the request's own
            // instanceName property would shadow the field.
            instanceName = this@ApptimismCustomRewardedVideo.instanceId
            mediationNetwork = AdSystem.IRON_SOURCE
        }

        networkAdapter?.log(TAG, "Loading ad ${instanceId}, waterfallId: ${adRequest.auctionId}")

        RewardedAd.load(adRequest, object : RewardedAdLoadCallback {
            override fun onAdLoaded(advertising: RewardedAd) {
                networkAdapter?.log(TAG, "ad $instanceId loading is success")
                // The ad is stored before success is reported, so isAdAvailable already returns
                // true when mediation reacts.
                rewardedAd = advertising
                listener.onAdLoadSuccess()
            }

            override fun onAdFailedLoad(error: AptError) {
                val errorType = AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
                networkAdapter?.log(TAG, "ad $instanceId loading is failed", error)
                // Load failures use code 1, which keeps them apart from the code 0 used for a
                // missing instance name.
                listener.onAdLoadFailed(errorType, 1, "Couldn't load rewarded video")
            }
        })
    }

    override fun showAd(adData: AdData, listener: RewardedVideoAdListener) {
        val ad = rewardedAd
        if (ad == null) {
            val error = "Couldn't show rewarded video, cause advert is null"
            val errorType = AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
            networkAdapter?.log(TAG, error)
            // The error code sent here is the ordinal of the internal error type.
            listener.onAdShowFailed(errorType.ordinal, error)
            return
        }

        // The listener is attached before show is called, so events raised by show reach it.
        ad.setOnAdShowListener(object : RewardedAdShowListener() {
            override fun onAdDisplayed(advertising: RewardedAd) {
                // A single display event is reported both as opened and as a successful show.
                listener.onAdOpened()
                listener.onAdShowSuccess()
            }

            override fun onAdClicked(advertising: RewardedAd) {
                networkAdapter?.log(TAG, "ad $instanceId was clicked")
                listener.onAdClicked()
            }

            override fun onAdFinished(advertising: RewardedAd) {
                networkAdapter?.log(TAG, "ad $instanceId was finished")
                // Finishing the ad counts as earning the reward, and the reward is reported before
                // the close.
                listener.onAdRewarded()
                listener.onAdClosed()
            }

            override fun onAdFailedPlay(advertising: RewardedAd, error: AptError) {
                networkAdapter?.log(TAG, "ad $instanceId playing is failed", error)
                // Playback failures forward the SDK's own error code and message.
                listener.onAdShowFailed(error.code, error.message)
            }
        })

        networkAdapter?.log(TAG, "ad $instanceId try to show content")

        val act = activity
        if (act == null) {
            val error = "Couldn't show rewarded video, cause activity is null"
            val errorType = AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
            networkAdapter?.log(TAG, "ad $instanceId $error")
            listener.onAdShowFailed(errorType.ordinal, error)
            return
        }

        rewardedAd?.show(act)
    }

    override fun isAdAvailable(adData: AdData): Boolean {
        val ad = rewardedAd
        // Both conditions must hold: an ad has loaded and the SDK says it can be shown, so after
        // releaseMemory this returns false.
        return ad != null && ad.canShowAd()
    }

    override fun releaseMemory() {
        super.releaseMemory()
        networkAdapter?.log(TAG, "Release $instanceId")
        activity = null
        rewardedAd?.release()
        rewardedAd = null
        // Because the manager is shared, releasing any one instance makes the next load in every
        // instance get a new auction id.
        waterfallIdManager.reset()
    }

}
