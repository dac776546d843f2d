/*
 * Adapts a MAX banner wrapper to the core BannerAdapter contract by forwarding the listeners and
 * destroy() to the wrapped banner. load() starts the banner with a callback. On success it
 * refreshes the exposed view and reports the creative id, network name and reported eCPM. On
 * failure it passes the request error through unchanged.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.view.View
import com.applovin.mediation.MaxAd
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal class ApplovinBannerAdapter(
    private val banner: MaxBanner,
) : BannerAdapter {
    /**
     * Copied from the banner at construction, so it keeps that value until a successful load
     * replaces it.
     */
    override var view: View? = banner.view
    override var networkImpressionAware = banner.networkImpressionAware
    override fun destroy() {
        banner.destroy()
    }

    /**
     * Reads and writes go straight to the banner, so the load callback reaches whichever listener
     * is set when it fires.
     */
    override var loadListener: LoadableListener?
        get() = banner.loadListener
        set(value) {
            banner.loadListener = value
        }

    override var showListener: AdapterShowListener?
        get() = banner.showListener
        set(value) {
            banner.showListener = value
        }

    override fun load() {
        banner.start(object : MaxBanner.BannerLoadListener {
            override fun onBannerLoaded(ad: MaxAd) {
                // view is reassigned before onLoaded, so a listener reading view here sees the
                // loaded banner.
                view = banner.view
                loadListener?.onLoaded(AdapterLoadInfo(
                    ad.creativeId,
                    ad.networkName,
                    mapOf("reported_ecpm" to BidInfoHelper.ecpm(ad))
                ))
            }

            override fun onBannerLoadFailed(error: AdapterLoadError.RequestFailed) {
                loadListener?.onFailedToLoad(error)
            }
        })
    }
}
