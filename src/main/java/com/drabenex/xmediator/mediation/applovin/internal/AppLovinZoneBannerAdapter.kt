/*
 * Connects one AppLovin zone banner to the BannerAdapter contract. load attaches the load, display
 * and click listeners to a new view before asking for an ad. Results reach the SDK only through
 * loadListener and showListener, and destroy releases the view.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.view.View
import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Banner of an AppLovin zone: each load builds an AppLovinAdView of the banner's size, with the
 * context the SDK was initialized with, and loads the zone's next ad into it. The view is exposed
 * once the ad is received.
 */
internal class AppLovinZoneBannerAdapter(
    private val loadParams: AdLoadParams,
    private val size: BannerSize,
) : BannerAdapter {

    override var view: View? = null
    override var networkImpressionAware: Boolean = false
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    /**
     * Held from the start of a load, so destroy can release a view whose ad has not arrived yet.
     */
    private var adView: AppLovinAdView? = null

    override fun load() {
        XMediatorLogger.debug(LogCategories.applovinCategory) { "Banner load zoneId: ${loadParams.zoneId}" }
        val bannerView = AppLovinAdView(size.toAppLovinAdSize(), loadParams.zoneId, AppLovinSdkManager.context)
        bannerView.setAdLoadListener(object : AppLovinAdLoadListener {
            override fun adReceived(ad: AppLovinAd) {
                // Set before onLoaded, so a listener that reads view right away finds the banner.
                view = bannerView
                loadListener?.onLoaded()
            }

            override fun failedToReceiveAd(errorCode: Int) {
                XMediatorLogger.debug(LogCategories.applovinCategory) { "Banner failedToReceiveAd errorCode: $errorCode" }
                // AppLovin's error code is passed on as the adapter code so it can be traced
                // later.
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adapterCode = errorCode))
            }
        })
        bannerView.setAdDisplayListener(object : AppLovinAdDisplayListener {
            override fun adDisplayed(ad: AppLovinAd) {
                showListener?.onShowed()
            }

            // Hiding is not reported; a banner has no dismiss event here.
            override fun adHidden(ad: AppLovinAd) = Unit
        })
        bannerView.setAdClickListener { showListener?.onClicked() }
        adView = bannerView
        // Called only after all listeners are attached, so an early callback is not lost.
        bannerView.loadNextAd()
    }

    override fun destroy() {
        // Destroys the AppLovin view, then clears both references so the adapter no longer exposes
        // a banner.
        adView?.destroy()
        adView = null
        view = null
    }

    /**
     * The when must cover every BannerSize, so adding a size fails to compile until it is mapped
     * here.
     */
    private fun BannerSize.toAppLovinAdSize(): AppLovinAdSize = when (this) {
        BannerSize.Phone -> AppLovinAdSize.BANNER
        BannerSize.Tablet -> AppLovinAdSize.LEADER
        BannerSize.Mrec -> AppLovinAdSize.MREC
    }
}
