/*
 * Wraps one MAX interstitial and relays its SDK callbacks to the mediation core. A
 * LoadResultListener must be registered first, because that call also builds the MAX ad and
 * attaches one inner listener for both ad and revenue events. load() then applies the local extras
 * and requests the ad. Load outcomes go to the result listener, while display, hide, click,
 * display failure and paid revenue go to showListener. Load results are also logged to the
 * waterfall category.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.XMediatorMaxMediationNetwork

internal class ApplovinInterstitialAd(
    internal val adUnitId: String,
    private val category: Category,
    private val localExtraParams: Map<String, Any?>,
) : Showable,
    Loadable,
    ShowableFromAdSpace {

    /**
     * Read only when a MAX event arrives, so it can be set or replaced after loading and before
     * showing.
     */
    override var showListener: AdapterShowListener? = null
    override var loadListener: LoadableListener? = null
    /**
     * While this is null, load results are logged but reach no one.
     */
    private var resultListener: LoadResultListener? = null
    /**
     * Stays null until loadListener() or maxInterstitialAd sets it. While it is null, load, show
     * and destroy do nothing and isReady() returns false.
     */
    private var interstitialAd: MaxInterstitialAd? = null

    /** The listener and the MAX ad as InterstitialLoader sets them before load(). */
    internal var loadResultListener: LoadResultListener?
        get() = resultListener
        set(value) { resultListener = value }
    internal var maxInterstitialAd: MaxInterstitialAd?
        get() = interstitialAd
        set(value) { interstitialAd = value }

    /**
     * Unlike LoadableListener, a success hands back the raw MaxAd, so the caller builds its own
     * load info from it.
     */
    internal interface LoadResultListener {
        fun onLoaded(ad: MaxAd)
        fun onFailed(error: AdapterLoadError.RequestFailed)
    }

    // Creates a fresh MAX interstitial wired to this wrapper's event listener.
    fun loadListener(listener: LoadResultListener): ApplovinInterstitialAd {
        resultListener = listener
        // Each call builds a new MAX ad and replaces the one held before.
        val ad = MaxInterstitialAd(adUnitId)
        // One object serves as both the ad listener and the revenue listener.
        val eventListener = InterstitialAdListener()
        ad.setListener(eventListener)
        ad.setRevenueListener(eventListener)
        interstitialAd = ad
        // Returning this lets a caller chain load() directly, as ApplovinInterstitialAdapter does.
        return this
    }

    override fun isReady(): Boolean =
        interstitialAd?.isReady == true

    override fun load() {
        // Extras are set before loadAd() so they apply to this request.
        localExtraParams.forEach {
            interstitialAd?.setLocalExtraParameter(it.key, it.value)
        }
        interstitialAd?.loadAd()
    }

    override fun onShowed(activity: Activity, adSpace: String) {
        interstitialAd?.showAd(adSpace, activity)
    }

    override fun show(activity: Activity) {
        interstitialAd?.showAd(activity)
    }

    fun describe() =
        "bid id:  $adUnitId ad type: Interstitial"


    override fun destroy() {
        // Destruction depends on a network-wide flag. When the flag is off, the MAX ad stays alive
        // and nothing is logged.
        if (XMediatorMaxMediationNetwork.destroyFullscreen) {
            XMediatorLogger.debug(category) {
                "${describe()} destroy"
            }
            interstitialAd?.destroy()
        }
    }

    /**
     * As an inner class it reads the outer listeners when each event fires, so replacing
     * showListener or the result listener redirects later events without registering again.
     */
    inner class InterstitialAdListener : MaxAdListener, MaxAdRevenueListener {
        override fun onAdLoaded(ad: MaxAd) {
            XMediatorLogger.info(category) {
                "${describe()} - Loaded  with bidInfo: ${BidInfoHelper.bidInfo(ad)}"
            }
            XMediatorLogger.info(LogCategories.maxWCategory) {
                "Load: ${ad.waterfall}"
            }
            resultListener?.onLoaded(ad)
        }

        override fun onAdDisplayed(ad: MaxAd) {
            XMediatorLogger.debug(category) {
                "${describe()} onAdDisplayed"
            }
            showListener?.onShowed()
        }

        override fun onAdHidden(ad: MaxAd) {
            XMediatorLogger.debug(category) {
                "${describe()} onAdHidden"
            }
            showListener?.onDismissed()
        }

        override fun onAdClicked(ad: MaxAd) {
            XMediatorLogger.debug(category) {
                "${describe()} onAdClicked"
            }
            showListener?.onClicked()
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            XMediatorLogger.info(category) {
                "${describe()} onAdLoadFailed with error: ${BidInfoHelper.errorInfo(error)}"
            }
            XMediatorLogger.info(LogCategories.maxWCategory) {
                "Failed: ${error.waterfall}"
            }
            // The MAX error's code, message and mediated network message become a RequestFailed,
            // the only load error type LoadResultListener accepts.
            resultListener?.onFailed(
                AdapterLoadError.RequestFailed(
                    error.code,
                    error.message,
                    error.mediatedNetworkErrorMessage
                )
            )
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            XMediatorLogger.error(category) {
                "${describe()} onAdDisplayFailed with error: ${BidInfoHelper.errorInfo(error)}"
            }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.code, error.message))
        }

        override fun onAdRevenuePaid(ad: MaxAd) {
            XMediatorLogger.info(category) {
                "${describe()} - onAdRevenuePaid  with bidInfo: ${BidInfoHelper.bidInfo(ad)}"
            }
            // Each paid-revenue event becomes a network impression carrying the eCPM and the
            // sub-network that served the ad.
            showListener?.onNetworkImpression(
                AdapterImpressionInfo(
                    BidInfoHelper.ecpm(ad),
                    mapOf("reported_sub_network" to ad.networkName)
                )
            )
        }

    }
}
