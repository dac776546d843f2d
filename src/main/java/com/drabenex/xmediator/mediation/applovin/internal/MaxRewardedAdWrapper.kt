/*
 * Drives one AppLovin MAX rewarded ad for a single ad unit and turns the SDK's callbacks into the
 * mediation layer's load, show, reward and impression listeners. startLoad first claims the ad
 * unit id in a registry shared by every wrapper. If another live wrapper already holds the id, the
 * call fails at once with ALREADY_LOADED and the SDK ad is never touched. After a successful claim
 * it fetches the SDK ad, attaches the inner listener and loads. The claim is given back when the
 * ad is hidden, fails to load or display, or the wrapper is destroyed. load, show and onShowed act
 * on the SDK ad set by startLoad and do nothing before it.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Rewardable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.XMediatorMaxMediationNetwork

/**
 * localExtraParams are copied onto the SDK ad before every loadAd, and category tags all of this
 * wrapper's log lines.
 */
internal class MaxRewardedAdWrapper(
    private val adUnitId: String,
    private val category: Category,
    private val localExtraParams: Map<String, Any?>
) : Showable, Loadable, Rewardable, ShowableFromAdSpace {

    companion object {
        /**
         * A single registry serves all wrappers in the process, keyed by ad unit id. It holds
         * wrappers weakly, so a wrapper dropped without destroy stops blocking its id once it is
         * collected.
         */
        private val registry = WeakAdInstanceRegistry<MaxRewardedAdWrapper>()
    }

    /**
     * These listeners are set from outside. While one is null, the matching SDK event is still
     * logged but not forwarded.
     */
    override var rewardListener: RewardListener? = null
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    /**
     * Null until startLoad wins the registry claim. Every SDK call below goes through ?. and is
     * skipped while it is null.
     */
    private var maxRewardedAd: MaxRewardedAd? = null
    /**
     * Replaced on every startLoad call, including calls that the registry refuses.
     */
    private var loadCallback: RewardedLoadListener? = null

    fun startLoad(listener: RewardedLoadListener) {
        loadCallback = listener
        // Fails while any live wrapper holds this id, including this same wrapper, because its own
        // reference is still stored from an earlier claim.
        val acquired = registry.tryAcquire(adUnitId, this)
        if (!acquired) {
            XMediatorLogger.error(category) { buildAlreadyLoadedMessage() }
            // A refused load is reported synchronously to the caller. The SDK ad is neither
            // fetched nor loaded, so maxRewardedAd keeps its previous value.
            listener.onLoadFailed(
                AdapterLoadError.RequestFailed(
                    errorName = "ALREADY_LOADED"
                )
            )
            return
        }

        // Both listeners are attached before loadAd so no load callback is missed. One object
        // handles the ad events and the revenue events.
        val listener = RewardedAdListener()
        val ad = MaxRewardedAd.getInstance(adUnitId).apply {
            setListener(listener)
            setRevenueListener(listener)
        }
        maxRewardedAd = ad
        // load() applies the local extras and then calls loadAd.
        load()
    }

    /**
     * The SDK ad is destroyed only when the network-wide destroyFullscreen switch is on, but the
     * registry claim is released either way. release does nothing if this wrapper no longer holds
     * the id, for example after onAdHidden already gave it back.
     */
    override fun destroy() {
        if (XMediatorMaxMediationNetwork.destroyFullscreen) {
            XMediatorLogger.debug(category) { buildDestroyMessage() }
            (maxRewardedAd)?.destroy()
        }
        registry.release(adUnitId, this)
    }

    /**
     * False until startLoad has succeeded, because maxRewardedAd is still null.
     */
    override fun isReady() = maxRewardedAd?.isReady() ?: false

    /**
     * Copies every local extra onto the SDK ad before each loadAd. With an empty map it just
     * loads.
     */
    override fun load() {
        localExtraParams.forEach { entry ->
            maxRewardedAd?.setLocalExtraParameter(entry.key, entry.value)
        }
        maxRewardedAd?.loadAd()
    }

    /**
     * adSpace is passed as the first argument of the SDK's showAd, ahead of the activity.
     */
    override fun onShowed(activity: Activity, adSpace: String) {
        maxRewardedAd?.showAd(adSpace, activity)
    }

    override fun show(activity: Activity) {
        maxRewardedAd?.showAd(activity)
    }

    /**
     * An inner class, so it can reach the wrapper's listeners, the registry and adUnitId. The SDK
     * calls it for every event of the ad it was attached to in startLoad.
     */
    private inner class RewardedAdListener : MaxRewardedAdListener, MaxAdRevenueListener {
        override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
            XMediatorLogger.debug(category) { buildRewardedMessage() }
            // The MaxReward amount and label are not passed on. The reward listener only learns
            // that a reward was earned.
            rewardListener?.onEarnReward()
        }

        override fun onAdLoaded(ad: MaxAd) {
            XMediatorLogger.info(category) { buildLoadedMessage(ad) }
            // A second entry with the waterfall goes to a separate log category.
            XMediatorLogger.info(LogCategories.maxWCategory) { buildWaterfallMessage(ad) }
            // The claim is kept after a successful load. The id stays blocked for other wrappers
            // until the ad is hidden, fails to display, or destroy is called.
            loadCallback?.onLoaded(ad)
        }

        override fun onAdDisplayed(ad: MaxAd) {
            XMediatorLogger.debug(category) { buildDisplayedMessage() }
            showListener?.onShowed()
        }

        override fun onAdHidden(ad: MaxAd) {
            XMediatorLogger.debug(category) { buildHiddenMessage() }
            // The release happens before onDismissed, so a listener that starts a new load for the
            // same id from onDismissed can claim it.
            registry.release(adUnitId, this@MaxRewardedAdWrapper)
            showListener?.onDismissed()
        }

        override fun onAdClicked(ad: MaxAd) {
            XMediatorLogger.debug(category) { buildClickedMessage() }
            showListener?.onClicked()
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            XMediatorLogger.info(category) { buildLoadFailedMessage(error) }
            XMediatorLogger.info(LogCategories.maxWCategory) { buildFailedMessage(error) }
            // The SDK's adUnitId parameter shadows the field, so the wrapper's own id and instance
            // are named explicitly here.
            registry.release(this@MaxRewardedAdWrapper.adUnitId, this@MaxRewardedAdWrapper)
            // Maps the MaxError code, message and mediated-network message onto RequestFailed.
            loadCallback?.onLoadFailed(
                AdapterLoadError.RequestFailed(
                    adapterCode = error.code,
                    errorName = error.message,
                    reason = error.mediatedNetworkErrorMessage
                )
            )
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            XMediatorLogger.error(category) { buildDisplayFailedMessage(error) }
            // As in onAdHidden, the claim is released before the show listener hears of the
            // failure.
            registry.release(adUnitId, this@MaxRewardedAdWrapper)
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    adapterCode = error.code,
                    errorName = error.message,
                )
            )
        }

        /**
         * Revenue is reported as a network impression. It carries the eCPM from BidInfoHelper.ecpm
         * and the serving network's name under reported_sub_network.
         */
        override fun onAdRevenuePaid(ad: MaxAd) {
            XMediatorLogger.info(category) { buildRevenueMessage(ad) }
            showListener?.onNetworkImpression(
                AdapterImpressionInfo(
                    BidInfoHelper.ecpm(ad),
                    mapOf("reported_sub_network" to ad.networkName)
                )
            )
        }

        private fun buildRewardedMessage(): String {
            return "${this@MaxRewardedAdWrapper.describe()} onUserRewarded"
        }

        private fun buildHiddenMessage(): String {
            return "${this@MaxRewardedAdWrapper.describe()} onAdHidden"
        }

        private fun buildLoadedMessage(ad: MaxAd): String {
            return "${this@MaxRewardedAdWrapper.describe()} - Loaded  with bidInfo: ${BidInfoHelper.bidInfo(ad)}"
        }

        private fun buildWaterfallMessage(ad: MaxAd): String {
            return "Load: ${ad.waterfall}"
        }

        private fun buildDisplayedMessage(): String {
            return "${this@MaxRewardedAdWrapper.describe()} onAdDisplayed"
        }

        private fun buildLoadFailedMessage(error: MaxError): String {
            return "${this@MaxRewardedAdWrapper.describe()} onAdLoadFailed with error: ${BidInfoHelper.errorInfo(error)}"
        }

        private fun buildFailedMessage(error: MaxError): String {
            return "Failed: ${error.waterfall}"
        }

        private fun buildDisplayFailedMessage(error: MaxError): String {
            return "${this@MaxRewardedAdWrapper.describe()} onAdDisplayFailed with error: ${BidInfoHelper.errorInfo(error)}"
        }

        private fun buildClickedMessage(): String {
            return "${this@MaxRewardedAdWrapper.describe()} onAdClicked"
        }

        private fun buildRevenueMessage(ad: MaxAd): String {
            return "${this@MaxRewardedAdWrapper.describe()} - onAdRevenuePaid  with bidInfo: ${BidInfoHelper.bidInfo(ad)}"
        }
    }

    /**
     * startLoad reports its outcome through this interface. onLoaded hands over the raw MaxAd so
     * the caller builds its own load info. onLoadFailed receives either ALREADY_LOADED or the
     * mapped SDK error.
     */
    interface RewardedLoadListener {
        fun onLoaded(ad: MaxAd)
        fun onLoadFailed(error: AdapterLoadError.RequestFailed)
    }

    private fun buildAlreadyLoadedMessage(): String {
        return "${describe()} already loaded"
    }

    private fun buildDestroyMessage(): String {
        return "${describe()} destroy"
    }

    /**
     * This prefix starts every log line the wrapper writes.
     */
    private fun describe(): String {
        return "Bid id:  $adUnitId ad type: Rewarded"
    }
}
