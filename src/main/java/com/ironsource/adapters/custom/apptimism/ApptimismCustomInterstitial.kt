/*
 * Loads and shows Apptimism interstitial ads on behalf of IronSource, with ApptimismCustomAdapter
 * as the network adapter. Construction passes the application settings to that adapter and reads
 * the instance id. loadAd must run before showAd, because it stores the activity and, on success,
 * the loaded InterstitialAd that showAd, isAdAvailable and releaseMemory use. Every load request
 * carries an auction id from a WaterfallIdManager shared by all instances of this class, which
 * releaseMemory resets.
 */
package com.ironsource.adapters.custom.apptimism

import android.app.Activity

import com.apptimism.ads.AdRequest
import com.apptimism.ads.AptError
import com.apptimism.ads.InterstitialAd
import com.apptimism.ads.InterstitialAdLoadCallback
import com.apptimism.ads.InterstitialAdShowListener
import com.apptimism.internal.ads.AdSystem
import com.apptimism.internal.utils.auctionId
import com.apptimism.internal.utils.instanceName
import com.apptimism.internal.utils.mediationNetwork
import com.ironsource.adapters.custom.apptimism.internal.WaterfallIdManager
import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.model.NetworkSettings

private const val TAG = "AptCustomInterstitial"

class ApptimismCustomInterstitial(networkSettings: NetworkSettings) : BaseInterstitial<ApptimismCustomAdapter>(networkSettings) {

    private companion object {
        /**
         * Lives in the companion object, so every ApptimismCustomInterstitial shares one manager
         * and a reset from any instance affects all of them.
         */
        val waterfallIdManager = WaterfallIdManager()
    }

    /**
     * Read from the "cpmValue" key of the interstitial settings; null when the key or the settings
     * object is absent, and loadAd rejects null or empty values.
     */
    internal val instanceId: String?
    private var interstitialAd: InterstitialAd? = null
    /**
     * Kept from loadAd because showAd receives no activity of its own.
     */
    private var activity: Activity? = null

    init {
        // Gives the adapter the settings its init checks for sdkKey; skipped when networkAdapter
        // is null.
        networkAdapter?.appSettings = networkSettings.applicationSettings
        instanceId = this.networkSettings.interstitialSettings?.optString("cpmValue", null)
        networkAdapter?.log(TAG, "Creating ad $instanceId")
    }

    override fun loadAd(adData: AdData, activity: Activity, listener: InterstitialAdListener) {
        this.activity = activity

        val instanceId = instanceId
        // A missing instance id fails the load with code 0 before any request is built.
        if (instanceId.isNullOrEmpty()) {
            val errorType = AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
            networkAdapter?.log(TAG, "Couldn't load interstitial, cause instanceId is null or empty.")
            listener.onAdLoadFailed(errorType, 0, "Couldn't load interstitial, cause instanceId is null or empty.")
            return
        }

        val request = AdRequest {
            auctionId = waterfallIdManager.getOrCreate()
            this.instanceName = this@ApptimismCustomInterstitial.instanceId
            mediationNetwork = AdSystem.IRON_SOURCE
        }
        networkAdapter?.log(TAG, "Loading ad $instanceId, waterfallId: ${request.auctionId}")
        // On success the ad is stored before onAdLoadSuccess so an immediate isAdAvailable or
        // showAd can see it; SDK load errors are reported with code 1 and the AptError is only
        // logged.
        InterstitialAd.load(request, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(advertising: InterstitialAd) {
                networkAdapter?.log(TAG, "ad $instanceId loading is success")
                interstitialAd = advertising
                listener.onAdLoadSuccess()
            }

            override fun onAdFailedLoad(error: AptError) {
                val errorType = AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
                networkAdapter?.log(TAG, "ad $instanceId loading is failed", error)
                listener.onAdLoadFailed(errorType, 1, "Couldn't load interstitial")
            }
        })
    }


    override fun showAd(adData: AdData, listener: InterstitialAdListener) {
        // Without a prior successful load there is nothing to show, and the INTERNAL error type's
        // ordinal is used as the code.
        val advert = interstitialAd ?: run {
            val errorType = AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
            networkAdapter?.log(TAG, "Couldn't show interstitial, cause advert is null")
            listener.onAdShowFailed(errorType.ordinal, "Couldn't show interstitial, cause advert is null")
            return
        }

        // The show listener is attached before the activity check; onAdDisplayed reports both
        // opened and show success, and onAdFinished maps to closed.
        advert.setOnAdShowListener(object : InterstitialAdShowListener() {
            override fun onAdDisplayed(advertising: InterstitialAd) {
                listener.onAdOpened()
                listener.onAdShowSuccess()
            }

            override fun onAdClicked(advertising: InterstitialAd) {
                networkAdapter?.log(TAG, "ad $instanceId is clicked")
                listener.onAdClicked()
            }

            override fun onAdFinished(advertising: InterstitialAd) {
                networkAdapter?.log(TAG, "ad $instanceId was finished")
                listener.onAdClosed()
            }

            override fun onAdFailedPlay(advertising: InterstitialAd, error: AptError) {
                networkAdapter?.log(TAG, "ad $instanceId playing is failed", error)
                listener.onAdShowFailed(error.code, error.message)
            }
        })

        networkAdapter?.log(TAG, "ad $instanceId try to show content")
        val activity = activity ?: run {
            val errorType = AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
            networkAdapter?.log(TAG, "ad $instanceId Couldn't show interstitial, cause activity is null")
            listener.onAdShowFailed(errorType.ordinal, "Couldn't show interstitial, cause activity is null")
            return
        }
        advert.show(activity)
    }

    override fun isAdAvailable(adData: AdData): Boolean {
        // False when no ad has been loaded or after releaseMemory cleared it.
        return interstitialAd?.canShowAd() ?: false
    }

    override fun releaseMemory() {
        super.releaseMemory()
        networkAdapter?.log(TAG, "Release $instanceId")
        activity = null
        interstitialAd?.release()
        interstitialAd = null
        // Resets the manager shared by all instances, not one owned by this ad.
        waterfallIdManager.reset()
    }

}
