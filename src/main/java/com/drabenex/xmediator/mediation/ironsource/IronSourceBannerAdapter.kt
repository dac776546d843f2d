/*
 * Adapts an ironSource demand-only banner to the mediator's BannerAdapter contract. load creates
 * the banner layout, exposes it as view, attaches a private listener and starts a load, either
 * with a bid payload or without one. That listener forwards ironSource callbacks to loadListener
 * and showListener. A companion set shared by all instances stops two adapters from loading the
 * same instanceId at once, and destroy releases that claim.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference
import java.util.HashSet

class IronSourceBannerAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val loadParams: IronSourceLoadParams,
    private val bannerSize: BannerSize
) : BannerAdapter {

    companion object {
        /**
         * Holds the instance ids that adapters have claimed; an id stays here from the claim in
         * load until destroy runs on that same adapter.
         */
        private val adunitsInUse = HashSet<String>()
    }

    /**
     * True only while this adapter holds its instanceId in adunitsInUse, so destroy frees the id
     * and the ironSource banner only when this adapter claimed them.
     */
    private var wasAdded = false
    override var networkImpressionAware: Boolean = false
    private var ironSourceBanner: ISDemandOnlyBannerLayout? = null
    override var view: View? = null
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    override fun load() {
        XMediatorLogger.debug(Category.ironSource) { "onLoad" }
        val activity = activityWeakReference.get()
        if (activity == null) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorName = "MISSING_ACTIVITY"
                )
            )
            return
        }
        // A second adapter with the same instanceId fails at once with ALREADY_LOADED instead of
        // starting a competing load.
        if (adunitsInUse.contains(loadParams.instanceId)) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorName = "ALREADY_LOADED"
                )
            )
            return
        }
        // The claim is taken before the ironSource load starts, so it stays in place even if that
        // load later fails; only destroy clears it.
        wasAdded = true
        adunitsInUse.add(loadParams.instanceId)

        ironSourceBanner = IronSource.createBannerForDemandOnly(activity, toAdSize(bannerSize))

        ironSourceBanner?.setBannerDemandOnlyListener(listener)

        view = ironSourceBanner

        // A non-null payload is loaded through the ADM call; otherwise the banner is requested by
        // instanceId alone.
        if (loadParams.payload != null) {
            XMediatorLogger.debug(Category.ironSource) { "cargando payload: ${loadParams.payload}" }
            IronSource.loadISDemandOnlyBannerWithAdm(
                activity,
                ironSourceBanner,
                loadParams.instanceId,
                loadParams.payload
            )
        } else {
            XMediatorLogger.debug(Category.ironSource) { "cargando sin payload" }
            IronSource.loadISDemandOnlyBanner(activity, ironSourceBanner, loadParams.instanceId)
        }
    }

    override fun destroy() {
        XMediatorLogger.info(Category.ironSource) { "onDestroy" }

        if (wasAdded) {
            adunitsInUse.remove(loadParams.instanceId)
            IronSource.destroyISDemandOnlyBanner(loadParams.instanceId)
        }

        // Reset so that a second destroy call cannot remove the id again and free a claim that
        // another adapter has taken since.
        wasAdded = false

        // Detaching the listener keeps later ironSource callbacks from reaching this adapter's
        // loadListener or showListener.
        ironSourceBanner?.removeBannerListener()
        ironSourceBanner = null
    }

    /**
     * The instanceId arguments are ignored; each callback goes to this adapter's own listeners,
     * and a failed load passes on the ironSource code and message.
     */
    private val listener = object : ISDemandOnlyBannerListener {
        override fun onBannerAdLoaded(instanceId: String?) {
            XMediatorLogger.info(Category.ironSource) { "onLoad" }
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        override fun onBannerAdLoadFailed(instanceId: String?, error: IronSourceError?) {
            XMediatorLogger.info(Category.ironSource) { "onFailedToLoad ${error?.errorCode}" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    adapterCode = error?.errorCode,
                    reason = error?.errorMessage
                )
            )
        }

        override fun onBannerAdShown(instanceId: String?) {
            showListener?.onShowed()
        }

        override fun onBannerAdClicked(instanceId: String?) {
            XMediatorLogger.debug(Category.ironSource) { "onClicked" }
            showListener?.onClicked()
        }

        override fun onBannerAdLeftApplication(instanceId: String?) {
            XMediatorLogger.info(Category.ironSource) { "onBannerAdLeftApplication" }
        }
    }

    /**
     * Phone and Mrec map to ironSource's fixed BANNER and RECTANGLE sizes; Tablet becomes a custom
     * size built from its width and height.
     */
    private fun toAdSize(size: BannerSize): ISBannerSize = when (size) {
        BannerSize.Phone -> ISBannerSize.BANNER
        BannerSize.Mrec -> ISBannerSize.RECTANGLE
        BannerSize.Tablet -> ISBannerSize(size.width, size.height)
    }
}
