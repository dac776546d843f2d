package com.drabenex.xmediator.core.domain.fullscreen.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

/**
 * Show callbacks of an adapter.
 */
interface AdapterShowListener {

    fun onShowed()

    fun onFailedToShow(error: AdapterShowError)

    fun onDismissed()

    fun onClicked()

    /**
     * The network SDK counted an impression. Networks without impression callbacks never call it.
     */
    fun onNetworkImpression() {
        // Empty by default
    }

    /**
     * As onNetworkImpression(), with the impression's eCPM and extras.
     */
    fun onNetworkImpression(impressionInfo: AdapterImpressionInfo) = onNetworkImpression()
}
