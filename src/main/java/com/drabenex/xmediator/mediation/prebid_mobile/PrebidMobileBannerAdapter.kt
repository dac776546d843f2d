/*
 * Serves a Prebid Mobile banner through the mediation BannerAdapter interface. load asks
 * PrebidMobileParams to build the ad unit configuration and bid response for the banner's width
 * and height. On success, load builds a DisplayView wired to a single shared listener and exposes
 * it as view. On error, it passes the failure to loadListener. The listener forwards DisplayView
 * events: load success or failure goes to loadListener, while click, display and close go to
 * showListener. Both listeners are assigned from outside and may be null, in which case events are
 * only logged.
 */
package com.drabenex.xmediator.mediation.prebid_mobile

import android.content.Context
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.PrebidMobileLoadParams
import com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.PrebidMobileParams
import com.drabenex.xmediator.mediation.prebid_mobile.utils.prebidMobile
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.DisplayView
import org.prebid.mobile.rendering.bidding.listeners.DisplayViewListener

class PrebidMobileBannerAdapter(
    private val loadParams: PrebidMobileLoadParams,
    private val context: Context,
    private val bannerSize: BannerSize,
    private val logTag: String,
) : BannerAdapter {

    /**
     * Set to true because the impression is reported from onAdDisplayed through
     * showListener.onNetworkImpression.
     */
    override var networkImpressionAware = true

    /**
     * Holds the DisplayView created on a successful params result. It stays null if params fail or
     * load has not run.
     */
    private var bannerView: DisplayView? = null

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null

    private val listener = object : DisplayViewListener {
        override fun onAdLoaded() {
            XMediatorLogger.info(Category.prebidMobile) { "$logTag onLoad" }
            loadListener?.onLoaded()
        }

        // The AdException message becomes the RequestFailed reason, and it may be null.
        override fun onAdFailed(exception: AdException) {
            XMediatorLogger.warning(Category.prebidMobile) { "$logTag onAdFailed with error: ${exception.message}" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    reason = exception.message
                )
            )
        }

        override fun onAdClicked() {
            XMediatorLogger.info(Category.prebidMobile) { "$logTag onClicked" }
            showListener?.onClicked()
        }

        override fun onAdDisplayed() {
            XMediatorLogger.info(Category.prebidMobile) { "$logTag onDisplayed" }
            // For this adapter, the banner being displayed counts as the network impression.
            showListener?.onNetworkImpression()
        }

        override fun onAdClosed() {
            XMediatorLogger.info(Category.prebidMobile) { "$logTag onClosed" }
            showListener?.onDismissed()
        }
    }

    override fun load() {
        PrebidMobileParams.createFrom(
            loadParams,
            bannerSize.width,
            bannerSize.height,
            true,
        ) { result ->
            when (result) {
                is Either.Success -> {
                    XMediatorLogger.info(Category.prebidMobile) { "$logTag onParamSuccess" }
                    // The success branch does not call loadListener.onLoaded. Success is reported
                    // later, only when DisplayView calls the listener's onAdLoaded.
                    val params = result.value
                    bannerView = DisplayView(
                        context,
                        listener,
                        params.adUnitConfiguration,
                        params.bidResponse,
                    )
                    // view is what the host attaches, so it is set here even though the ad has not
                    // yet reported a load.
                    view = bannerView
                }

                is Either.Error -> {
                    // A params failure is reported straight to loadListener, and no DisplayView is
                    // created.
                    XMediatorLogger.warning(Category.prebidMobile) { "$logTag onFailedToResolveAdm with error: ${result.error}" }
                    loadListener?.onFailedToLoad(result.error)
                }
            }
        }
    }

    override fun destroy() {
        XMediatorLogger.info(Category.prebidMobile) { "$logTag onDestroy" }
        bannerView?.destroy()
        // Clearing view drops the reference handed to the host. bannerView keeps its reference
        // after being destroyed.
        view = null
    }
}
