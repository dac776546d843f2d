/*
 * Wraps an AppLovin incentivized interstitial in the mediation RewardedAdapter contract, keyed by
 * the zone id in loadParams. onLoad claims the zone in a pool that every instance shares through
 * the companion object, and preloads only if that claim succeeds; otherwise it reports
 * ALREADY_LOADED. The claim is released by setting inUse to false, either in onShowed right after
 * show is requested or in onDestroy if it is still held. During a show, one RewardState collects
 * the reward and playback callbacks, and AdDisplayListener reads it on hide to decide whether to
 * grant the reward before reporting dismissal.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity

import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

import java.lang.ref.WeakReference

class AppLovinRewardedAdapter(
    private val loadParams: AdLoadParams
) : RewardedAdapter() {

    companion object {
        /**
         * Shared by every instance of this class; the releases below lock on this object before
         * writing to zones.
         */
        private val zoneStates = PreloadedAdPool()
    }

    /**
     * True only while this instance holds the zone claim from tryAcquire; onShowed clears it so
     * that onDestroy does not release the zone a second time.
     */
    private var wasAdded: Boolean = false
    private var interstitial: AppLovinIncentivizedInterstitial? = null

    /**
     * False before onLoad and after a failed claim, because interstitial then stays null.
     */
    override fun isReady(): Boolean = interstitial?.isAdReadyToDisplay ?: false

    override fun onDestroy() {
        XMediatorLogger.debug(LogCategories.applovinCategory) { "Rewarded onDestroy zoneId: ${loadParams.zoneId} wasAdded: $wasAdded" }
        // Only the instance that won the claim releases it, so a rejected duplicate load cannot
        // free a zone held by another instance.
        if (wasAdded) {
            synchronized(zoneStates) {
                zoneStates.zones[loadParams.zoneId]!!.inUse = false
            }
        }
    }

    override fun onLoad() {
        XMediatorLogger.debug(LogCategories.applovinCategory) { "Rewarded onLoaded zoneId: ${loadParams.zoneId}" }
        // The result of tryAcquire decides the claim; on false no interstitial is created.
        wasAdded = zoneStates.tryAcquire(loadParams.zoneId)
        if (wasAdded) {
            XMediatorLogger.debug(LogCategories.applovinCategory) { "Rewarded zoneId: ${loadParams.zoneId} was added" }
            interstitial = AppLovinIncentivizedInterstitial(loadParams.zoneId)
                .apply {
                    preload(AdLoadListener())
                }
        } else {
            XMediatorLogger.debug(LogCategories.applovinCategory) { "Rewarded zoneId: ${loadParams.zoneId} already loaded" }
            // The load fails at once without any request to AppLovin.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "ALREADY_LOADED"))
        }
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(LogCategories.applovinCategory) { "Rewarded onShowed zoneId: ${loadParams.zoneId}" }
        // Null when onLoad never ran or its zone claim failed.
        if (interstitial == null) {
            XMediatorLogger.debug(LogCategories.applovinCategory) { "Rewarded ShowFailed zoneId: ${loadParams.zoneId} NO_LONGER_AVAILABLE" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = "NO_LONGER_AVAILABLE"))
            return
        }

        // A fresh RewardState for each show, so flags from an earlier show cannot grant a reward.
        val rewardHandler = RewardState()
        val displayListener = AdDisplayListener(this, rewardHandler)
        // rewardHandler serves as both the reward and the video playback listener, and
        // displayListener as both the display and the click listener, matching the interfaces each
        // one implements.
        interstitial?.show(
            activity,
            rewardHandler,
            rewardHandler,
            displayListener,
            displayListener
        )

        // The zone is freed once show is requested rather than on hide, so another adapter can
        // load the same zone while this ad is still on screen.
        XMediatorLogger.debug(LogCategories.applovinCategory) { "Early release of zoneId ${loadParams.zoneId}" }
        if (wasAdded) {
            synchronized(zoneStates) {
                zoneStates.zones[loadParams.zoneId]!!.inUse = false
            }
        }
        // Cleared so that a later onDestroy does not set inUse to false after another instance may
        // have claimed the zone.
        wasAdded = false
    }

    /**
     * An inner class, so it can reach this adapter's loadListener.
     */
    private inner class AdLoadListener : AppLovinAdLoadListener {
        override fun adReceived(ad: AppLovinAd) {
            XMediatorLogger.debug(LogCategories.applovinCategory) { "Rewarded adReceived zoneId: ${ad.zoneId}" }
            loadListener?.onLoaded()
        }

        override fun failedToReceiveAd(errorCode: Int) {
            XMediatorLogger.debug(LogCategories.applovinCategory) { "Rewarded failedToReceiveAd errorCode: $errorCode" }
            // AppLovin's integer error code is passed on unchanged as adapterCode.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adapterCode = errorCode))
        }
    }

    /**
     * Holds the adapter only weakly; once the adapter has been collected, its callbacks are
     * silently dropped.
     */
    class AdDisplayListener(
        adapter: AppLovinRewardedAdapter,
        private val rewardHandler: RewardState
    ) : AppLovinAdDisplayListener,
        AppLovinAdClickListener {

        private val adapterRef = WeakReference(adapter)

        override fun adClicked(ad: AppLovinAd?) {
            XMediatorLogger.debug(LogCategories.applovinCategory) { "Rewarded adClicked zoneId: ${ad?.zoneId}" }
            adapterRef.get()?.let {
                it.showListener?.onClicked()
            }
        }

        override fun adDisplayed(ad: AppLovinAd) {
            XMediatorLogger.debug(LogCategories.applovinCategory) { "Rewarded adDisplayed zoneId: ${ad.zoneId}" }
            adapterRef.get()?.let {
                it.showListener?.onShowed()
            }
        }

        override fun adHidden(ad: AppLovinAd) {
            XMediatorLogger.debug(LogCategories.applovinCategory) { "Rewarded adHidden zoneId: ${ad.zoneId}" }
            adapterRef.get()?.let {
                // A reward needs both server verification and full playback: if rewarded is true
                // but fullyWatched is false, only onDismissed fires. When both hold, the reward is
                // reported before the dismissal.
                if (rewardHandler.rewarded && rewardHandler.fullyWatched) {
                    it.rewardListener?.onEarnReward()
                }
                it.showListener?.onDismissed()
            }
        }
    }

    /**
     * Mutable flags written by AppLovin callbacks during a show and read in adHidden.
     */
    class RewardState : AppLovinAdRewardListener,
        AppLovinAdVideoPlaybackListener {
        var rewarded = false
        var fullyWatched = false

        override fun videoPlaybackBegan(ad: AppLovinAd?) {
            XMediatorLogger.debug(LogCategories.applovinCategory) { "Rewarded videoPlaybackBegan zoneId: ${ad?.zoneId}" }
        }

        override fun videoPlaybackEnded(
            ad: AppLovinAd?,
            percentWatched: Double,
            fullyWatched: Boolean
        ) {
            XMediatorLogger.debug(LogCategories.applovinCategory) { "Rewarded userRewardVerified zoneId: ${ad?.zoneId} fullyWatched: $fullyWatched" }
            // Overwritten with the latest report; percentWatched is only logged.
            this.fullyWatched = fullyWatched
        }

        override fun userRewardVerified(ad: AppLovinAd, response: Map<String, String>) {
            XMediatorLogger.debug(LogCategories.applovinCategory) { "Rewarded userRewardVerified zoneId: ${ad.zoneId} response: $response" }
            rewarded = true
        }

        /**
         * Over quota, rejection and validation failure all leave rewarded false, so adHidden
         * grants no reward.
         */
        override fun userOverQuota(ad: AppLovinAd?, response: MutableMap<String, String>?) {
            XMediatorLogger.debug(LogCategories.applovinCategory) { "Rewarded userOverQuota zoneId: ${ad?.zoneId} response: $response" }
        }

        override fun userRewardRejected(ad: AppLovinAd?, response: MutableMap<String, String>?) {
            XMediatorLogger.debug(LogCategories.applovinCategory) { "Rewarded userRewardRejected zoneId: ${ad?.zoneId} response: $response" }
        }

        override fun validationRequestFailed(ad: AppLovinAd?, errorCode: Int) {
            XMediatorLogger.error(LogCategories.applovinCategory) { "Rewarded validationRequestFailed: $errorCode" }
        }

    }
}
