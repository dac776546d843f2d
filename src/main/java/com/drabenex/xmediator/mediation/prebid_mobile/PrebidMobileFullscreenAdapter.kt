/*
 * Adapts a Prebid Mobile interstitial, built from an already-resolved bid response, to the
 * mediation rewarded adapter contract. Loading resolves the params through a callback, caches them
 * in ParamsCache under logTag, and preloads them with an InterstitialController. When the preload
 * is ready, the bid response goes into BidResponseCache and the controller is destroyed. Showing
 * launches PrebidMobileRenderActivity with logTag, and the activity reports display, click,
 * failure and close through a weakly held PrebidMobileAdEvent that it keeps. onDestroy releases
 * the controller and the cached params, and clears the activity's listener only if it still
 * belongs to this adapter.
 */
package com.drabenex.xmediator.mediation.prebid_mobile

import android.app.Activity

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.prebid_mobile.activity.ParamsCache
import com.drabenex.xmediator.mediation.prebid_mobile.activity.PrebidMobileRenderActivity
import com.drabenex.xmediator.mediation.prebid_mobile.domain.PrebidMobileAdEvent
import com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.PrebidMobileLoadParams
import com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.PrebidMobileParams
import com.drabenex.xmediator.mediation.prebid_mobile.utils.prebidMobile
import com.drabenex.xmediator.mediation.prebid_mobile.utils.PBMErrorParser

import java.lang.ref.WeakReference

import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.rendering.bidding.display.BidResponseCache
import org.prebid.mobile.rendering.bidding.display.InterstitialController
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialControllerListener

/**
 * logTag is the log prefix, and it is also the ParamsCache key and the argument passed to the
 * render activity, so it must identify this adapter instance.
 */
internal class PrebidMobileFullscreenAdapter(
    private val loadParams: PrebidMobileLoadParams,
    private val activityWeakReference: WeakReference<Activity>,
    private val logTag: String
) : RewardedAdapter() {

    /**
     * Assigned before loadAd so the ready callback can read the bid response; preloadDispose does
     * not clear it.
     */
    private var prebidMobileParams: PrebidMobileParams? = null

    /**
     * Holds only the preload controller, and preloadDispose nulls it, so each controller is
     * destroyed once.
     */
    private var preLoadController: InterstitialController? = null


    /**
     * Covers only the preload phase; display, click and close are left empty because showing goes
     * through the render activity and prebidMobileAdEvent.
     */
    private val preLoadControllerListener = object : InterstitialControllerListener {

        override fun onInterstitialReadyForDisplay() {
            XMediatorLogger.info(Category.prebidMobile) { "$logTag onPreload" }
            prebidMobileParams?.let {
                // The response is stored under its own id before the loaded callback, so it is
                // already in the cache whenever a show follows.
                BidResponseCache.getInstance()
                    .putBidResponse(
                        it.bidResponse.id,
                        it.bidResponse
                    )
            }
            // The controller is not kept for display once it is ready.
            preloadDispose()
            loadListener?.onLoaded()
        }

        override fun onInterstitialFailedToLoad(exception: AdException) {
            XMediatorLogger.warning(Category.prebidMobile) { "$logTag onFailedToPreLoad with error: ${exception.message}" }
            preloadDispose()
            // The error code, name and reason are parsed from the exception's message text.
            val parser = PBMErrorParser(exception.message)
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    parser.adapterCode,
                    parser.errorName,
                    parser.reason
                )
            )
        }

        override fun onInterstitialDisplayed() {}

        override fun onInterstitialClicked() {}

        override fun onInterstitialClosed() {}

    }

    private val prebidMobileAdEvent = object : PrebidMobileAdEvent {
        override fun onInterstitialReadyForDisplay() {
            XMediatorLogger.info(Category.prebidMobile) { "$logTag onLoad & show" }
        }

        override fun onInterstitialClicked() {
            XMediatorLogger.info(Category.prebidMobile) { "$logTag onClicked" }
            showListener?.onClicked()
        }

        override fun onInterstitialFailedToShow(message: String) {
            XMediatorLogger.warning(Category.prebidMobile) { "$logTag onFailedToShow with error: $message" }
            // Unlike the load error, the show error carries only the code and the name.
            val parser = PBMErrorParser(message)
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    parser.adapterCode,
                    parser.errorName
                )
            )
        }

        override fun onInterstitialDisplayed() {
            XMediatorLogger.info(Category.prebidMobile) { "$logTag onDisplayed" }
            showListener?.onShowed()
        }

        // A close reports a reward first whenever a reward listener is set, then dismisses; both
        // listeners are nulled so a repeated close fires neither again.
        override fun onInterstitialClosed() {
            XMediatorLogger.info(Category.prebidMobile) { "$logTag onClosed" }
            rewardListener?.onEarnReward()
            rewardListener = null
            showListener?.onDismissed()
            showListener = null
        }
    }

    /**
     * Readiness is not tracked from the preload outcome.
     */
    override fun isReady(): Boolean {
        return true
    }

    override fun onLoad() {
        // createFrom delivers its result through a callback, and an Error is forwarded to the load
        // listener unchanged.
        PrebidMobileParams.createFrom(loadParams) { params ->
            when (params) {
                is Either.Error -> {
                    XMediatorLogger.warning(Category.prebidMobile) { "$logTag onFailedToResolveAdm with error: ${params.error}" }
                    loadListener?.onFailedToLoad(params.error)
                }

                is Either.Success -> {
                    // The activity is held weakly and may have been collected since construction,
                    // which is reported as AdapterLoadError.Unexpected.
                    val activity = activityWeakReference.get()
                    if (activity == null) {
                        XMediatorLogger.warning(Category.prebidMobile) { "$logTag onFailedToResolveAdm with error: no context" }
                        loadListener?.onFailedToLoad(AdapterLoadError.Unexpected)
                    } else {
                        onParamSuccess(params, activity)
                    }
                }
            }

        }
    }

    private fun onParamSuccess(
        params: Either.Success<AdapterLoadError, PrebidMobileParams>,
        activity: Activity
    ) {
        XMediatorLogger.info(Category.prebidMobile) { "$logTag onParamSuccess" }

        val resolvedParams = params.value
        // The params are cached under logTag, the key that onShowed passes to the render activity
        // and that onDestroy removes.
        ParamsCache.addParams(logTag, params.value)
        val controller = InterstitialController(activity, preLoadControllerListener)
        prebidMobileParams = resolvedParams
        controller.loadAd(resolvedParams.adUnitConfiguration, resolvedParams.bidResponse)
        preLoadController = controller
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.info(Category.prebidMobile) { "$logTag onShowed" }
        // The listener is set before launch so the activity's events reach this adapter; because
        // the reference is weak, only this adapter keeps prebidMobileAdEvent alive.
        PrebidMobileRenderActivity.listenerWeakReference = WeakReference(prebidMobileAdEvent)
        // The activity is started from the application context, not from the activity passed in.
        PrebidMobileRenderActivity.launch(activity.applicationContext, logTag)
    }

    override fun onDestroy() {
        preloadDispose()
        ParamsCache.removeParams(logTag)
        // The identity check keeps a destroyed adapter from clearing a listener that a newer
        // adapter has installed.
        if (PrebidMobileRenderActivity.listenerWeakReference.get() === prebidMobileAdEvent) {
            PrebidMobileRenderActivity.listenerWeakReference.clear()
        }
        XMediatorLogger.info(Category.prebidMobile) { "$logTag onDestroy" }
    }


    /**
     * Called from both preload callbacks and from onDestroy; a second call finds null and does
     * nothing.
     */
    private fun preloadDispose() {
        preLoadController?.destroy()
        preLoadController = null
    }
}
