/*
 * Wraps a MaxAdView banner for the mediator. start builds the view, attaches one listener for
 * load, click, display-failure and revenue events, applies the auto-refresh policy and loads. Load
 * outcomes go to the BannerLoadListener given to start, while clicks, show failures and
 * impressions go to showListener. Once owner is set, window attach, detach and visibility changes
 * on BannerView feed updateAutoRefresh, which pauses or resumes refresh.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.banner.Embeddable
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.XMediatorMaxMediationNetwork

/**
 * autoRefreshPausable makes refresh follow view visibility. Without it, autoRefreshEnabled false
 * pauses refresh once at start, and true leaves the MaxAdView default.
 */
internal class MaxBanner(
    val adUnitId: String, // bidID
    val placement: String?,
    val bannerSize: BannerSize,
    private val category: Category,
    private val localExtraParams: Map<String, Any?>,
    private val autoRefreshEnabled: Boolean,
    private val autoRefreshPausable: Boolean,
) : Loadable, Embeddable {

    /**
     * Called when the banner completes the load
     */
    internal interface BannerLoadListener {
        fun onBannerLoaded(ad: MaxAd)
        fun onBannerLoadFailed(error: AdapterLoadError.RequestFailed)
    }
    /**
     * Set by start; receives every onAdLoaded and onAdLoadFailed from the view's listener.
     */
    private var bannerListener: BannerLoadListener? = null
    /**
     * Null until start runs, so load, pause, resume and destroy do nothing before then.
     */
    private var adView: BannerView? = null
    override var loadListener: LoadableListener? = null
    override var view: View? = null
    override var showListener: AdapterShowListener? = null
    /**
     * Impressions are reported from onAdRevenuePaid through onNetworkImpression rather than by the
     * mediator.
     */
    override var networkImpressionAware: Boolean = true

    /**
     * Inner, so each callback reads the current bannerListener and showListener of its MaxBanner.
     */
    private inner class BannerAdListener : MaxAdViewAdListener, MaxAdRevenueListener {
        override fun onAdLoaded(ad: MaxAd) {
            XMediatorLogger.info(category) {
                "${describe() } - Loaded  with bidInfo: ${BidInfoHelper.bidInfo(ad)}"
            }
            XMediatorLogger.info(LogCategories.maxWCategory) {
                "Load: " + ad.getWaterfall()
            }
            // Also logs the ad's waterfall under a separate category before handing the ad on.
            bannerListener?.onBannerLoaded(ad)
        }

        /**
         * Display and hide events are ignored; only clicks, display failures and revenue reach
         * showListener.
         */
        override fun onAdDisplayed(ad: MaxAd) = Unit

        override fun onAdHidden(ad: MaxAd) = Unit

        override fun onAdClicked(ad: MaxAd) {
            XMediatorLogger.debug(category) {
                "${describe() } onAdClicked"
            }
            showListener?.onClicked()
        }

        override fun onAdExpanded(ad: MaxAd) {
            XMediatorLogger.debug(category) {
                "${describe()} onAdExpanded"
            }
        }

        override fun onAdCollapsed(ad: MaxAd) {
            XMediatorLogger.debug(category) {
                "${describe()} onAdCollapsed"
            }
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            XMediatorLogger.info(category) {
                "${describe()} onAdLoadFailed with error: " + BidInfoHelper.errorInfo(error)
            }
            XMediatorLogger.info(LogCategories.maxWCategory) {
                "Failed: " + error.getWaterfall()
            }
            // Keeps the MAX error code, message and mediated network message so callers can tell
            // where the failure came from.
            bannerListener?.onBannerLoadFailed(
                AdapterLoadError.RequestFailed(
                    error.code,
                    error.message,
                    error.mediatedNetworkErrorMessage
                )
            )
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            XMediatorLogger.error(category) {
                "${describe()} onAdDisplayFailed with error: " + BidInfoHelper.errorInfo(error)
            }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.code, error.message))
        }

        override fun onAdRevenuePaid(ad: MaxAd) {
            XMediatorLogger.info(category) {
                "${describe()} - onAdRevenuePaid  with bidInfo: ${BidInfoHelper.bidInfo(ad)}"
            }
            // ecpm comes from BidInfoHelper, and the serving sub-network is passed along under
            // reported_sub_network.
            showListener?.onNetworkImpression(
                AdapterImpressionInfo(
                    BidInfoHelper.ecpm(ad),
                    mapOf(
                        "reported_sub_network" to ad.networkName
                    )
                )
            )
        }
    }

    /**
     * Must run before load does anything, because it creates the view that load, destroy and the
     * auto-refresh calls use.
     */
    fun start(bannerListener: BannerLoadListener) {
        this.bannerListener = bannerListener

        BannerView(adUnitId, getAdFormat(bannerSize)).apply {
            val adListeners = BannerAdListener()
            setListener(adListeners)
            setRevenueListener(adListeners)
            this@MaxBanner.placement?.let {
                setPlacement(it)
            }
            // Assigned before the auto-refresh block because pauseAutoRefresh acts through adView;
            // assigned later, the pause would do nothing.
            adView = this

            // For a pausable banner, updateAutoRefresh(false) pauses refresh until the view
            // reports it is visible. For a non-pausable banner with refresh disabled, refresh is
            // paused for good.
            if (autoRefreshPausable) {
                setExtraParameter("allow_pause_auto_refresh_immediately", "true")
                updateAutoRefresh(false)
            } else {
                if (!autoRefreshEnabled) {
                    setExtraParameter("allow_pause_auto_refresh_immediately", "true")
                    pauseAutoRefresh()
                }
            }

            // Set last; until then the view's attach and visibility callbacks find owner null and
            // change nothing.
            owner = this@MaxBanner
        }

        // view is published before loading, so it is non-null once start returns.
        view = adView
        load()
    }

    internal fun resumeAutoRefresh() {
        XMediatorLogger.debug(category) { startAutoRefreshLog(this) }
        adView?.startAutoRefresh()
    }

    internal fun pauseAutoRefresh() {
        XMediatorLogger.debug(category) { stopAutoRefreshLog(this) }
        adView?.stopAutoRefresh()
    }

    /**
     * Mrec gives MREC, Tablet gives LEADER, and Phone or any other size falls back to BANNER.
     */
    private fun getAdFormat(bannerSize: BannerSize): MaxAdFormat {
        return when (bannerSize) {
            BannerSize.Mrec -> MaxAdFormat.MREC
            BannerSize.Tablet -> MaxAdFormat.LEADER
            BannerSize.Phone -> MaxAdFormat.BANNER
            else -> MaxAdFormat.BANNER
        }
    }

    /**
     * Local extra parameters are reapplied on every call, right before loadAd.
     */
    override fun load() {
        localExtraParams.forEach { (key, value) ->
            adView?.setLocalExtraParameter(key, value)
        }

        adView?.loadAd()
    }

    /**
     * Guarded by a network-wide flag; when it is false, the view is left alive even after destroy.
     */
    override fun destroy() {
        if (XMediatorMaxMediationNetwork.destroyBanner) {
            XMediatorLogger.debug(category) { destroyLog(this) }
            adView?.destroy()
        }
    }

    /**
     * Does nothing unless refresh is pausable. Example: enabled and visible resumes; any
     * not-visible call pauses; enabled false with visible true does nothing, so refresh stays
     * paused.
     */
    fun updateAutoRefresh(visible: Boolean) {
        if (autoRefreshPausable) {
            when {
                autoRefreshEnabled && visible -> {
                    resumeAutoRefresh()
                }

                !visible -> {
                    pauseAutoRefresh()
                }
            }
        }
    }

    /**
     * Reports window attach, detach and visibility changes to its owner, after the base class has
     * handled them.
     */
    internal class BannerView(
        adUnitId: String,
        adFormat: MaxAdFormat,
    ) : MaxAdView(adUnitId, adFormat) {
        var owner: MaxBanner? = null

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            owner?.updateAutoRefresh(true)
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            owner?.updateAutoRefresh(false)
        }

        override fun onVisibilityChanged(changedView: View, visibility: Int) {
            super.onVisibilityChanged(changedView, visibility)
            // Only VISIBLE counts as visible; INVISIBLE and GONE both pause refresh.
            owner?.updateAutoRefresh(visibility == VISIBLE)
        }
    }

    fun describe(): String {
        return "bid id:  $adUnitId ad type: Banner"
    }

    companion object {
        private fun startAutoRefreshLog(maxBanner: MaxBanner) = "${maxBanner.describe() } - start autorefresh"
        private fun stopAutoRefreshLog(maxBanner: MaxBanner) = "${maxBanner.describe() } - stop autorefresh"
        private fun destroyLog(maxBanner: MaxBanner) = "${maxBanner.describe()} destroy"
    }
}
