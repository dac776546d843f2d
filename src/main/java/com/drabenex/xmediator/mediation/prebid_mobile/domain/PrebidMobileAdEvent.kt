package com.drabenex.xmediator.mediation.prebid_mobile.domain

/**
 * Events of a full-screen ad shown in the render activity.
 */
interface PrebidMobileAdEvent {
    fun onInterstitialReadyForDisplay()
    fun onInterstitialClicked()
    fun onInterstitialFailedToShow(message: String)
    fun onInterstitialDisplayed()
    fun onInterstitialClosed()
}
