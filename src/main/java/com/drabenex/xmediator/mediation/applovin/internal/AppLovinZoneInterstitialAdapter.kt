/*
 * Holds at most one loaded AppLovin ad. onLoad fills it through the ad service and isReady reports
 * on it. onShowed takes the ad and clears it before rendering, so it is shown only once, and
 * onDestroy drops it.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import android.app.Application
import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Interstitial of an AppLovin zone: loads the zone's next ad through the SDK's ad service and shows
 * it once, in an interstitial dialog over the showing activity.
 */
internal class AppLovinZoneInterstitialAdapter(
    private val application: Application,
    private val loadParams: AdLoadParams,
) : InterstitialAdapter() {

    private var ad: AppLovinAd? = null

    override fun isReady(): Boolean = ad != null

    override fun onLoad() {
        XMediatorLogger.debug(LogCategories.applovinCategory) { "Interstitial load zoneId: ${loadParams.zoneId}" }
        AppLovinSdk.getInstance(application).adService.loadNextAdForZoneId(loadParams.zoneId, object : AppLovinAdLoadListener {
            override fun adReceived(ad: AppLovinAd) {
                // Qualified because the callback parameter, also named ad, hides the field.
                this@AppLovinZoneInterstitialAdapter.ad = ad
                loadListener?.onLoaded()
            }

            override fun failedToReceiveAd(errorCode: Int) {
                XMediatorLogger.debug(LogCategories.applovinCategory) { "Interstitial failedToReceiveAd errorCode: $errorCode" }
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adapterCode = errorCode))
            }
        })
    }

    override fun onShowed(activity: Activity) {
        val shown = ad
        // This is reached on a second show, or on a show without a load, and it fails as
        // NO_LONGER_AVAILABLE.
        if (shown == null) {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = "NO_LONGER_AVAILABLE"))
            return
        }
        // Cleared before rendering, so isReady turns false at once and a repeated call cannot show
        // the same ad again.
        ad = null
        // A new interstitial dialog is built for each show, tied to the activity passed in.
        AppLovinInterstitialAd.create(AppLovinSdk.getInstance(application), activity).apply {
            setAdDisplayListener(object : AppLovinAdDisplayListener {
                override fun adDisplayed(ad: AppLovinAd) {
                    showListener?.onShowed()
                }

                override fun adHidden(ad: AppLovinAd) {
                    // The ad being hidden is reported to the SDK as the dismissal.
                    showListener?.onDismissed()
                }
            })
            setAdClickListener { showListener?.onClicked() }
        }.showAndRender(shown)
    }

    override fun onDestroy() {
        // Only drops the loaded ad; no AppLovin object is held that needs destroying.
        ad = null
    }
}
