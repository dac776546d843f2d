/*
 * Presents a banner that a BannerLoader has already loaded as a BannerAdapter. Listeners and
 * destroy pass straight through to the loader's MaxBanner, and load only reports the bid the
 * loader stored earlier.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener

internal class AppLovinBannerAdapter2(params: BannerParams) : BannerAdapter {

    private val loader = params.banner
    /**
     * Copied once at construction, so this holds the view MaxBanner.start had published by then; a
     * later change on the banner does not show here.
     */
    override var view: View? = loader.maxBanner.view
    override var networkImpressionAware: Boolean = loader.maxBanner.networkImpressionAware

    override fun destroy() {
         loader.maxBanner.destroy()
    }
    override var loadListener: LoadableListener?
        get() = loader.maxBanner.loadListener
        set(value) { loader.maxBanner.loadListener = value }

    override var showListener: AdapterShowListener?
        get() = loader.maxBanner.showListener
        set(value) { loader.maxBanner.showListener = value }

    /**
     * Starts no request: onLoaded fires at once with the creative id and network name from
     * loadedBid, or with an empty AdapterLoadInfo when no bid was stored.
     */
    override fun load() {
        loadListener?.onLoaded(
            loader.loadedBid?.let { AdapterLoadInfo(it.creativeId, it.networkName) } ?: AdapterLoadInfo()
        )
    }
}
