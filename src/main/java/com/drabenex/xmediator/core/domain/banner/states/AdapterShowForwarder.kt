/*
 * Turns each adapter show callback into one ShowEvent and passes it to the owning
 * TrackedBannerAdapter through dispatch, which delivers it at once or queues it. The forwarder
 * keeps no state of its own.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

internal class AdapterShowForwarder(private val wrapper: TrackedBannerAdapter) : AdapterShowListener {

    override fun onShowed() {
        wrapper.dispatch(ShowEvent.Showed)
    }

    override fun onFailedToShow(adapterShowError: AdapterShowError) {
        wrapper.dispatch(ShowEvent.FailedToShow(adapterShowError))
    }

    override fun onDismissed() {
        wrapper.dispatch(ShowEvent.Dismissed)
    }

    override fun onClicked() {
        wrapper.dispatch(ShowEvent.Clicked)
    }

    /**
     * This overload has no impression details, so it still sends a NetworkImpression, with null
     * info.
     */
    override fun onNetworkImpression() {
        wrapper.dispatch(ShowEvent.NetworkImpression(null))
    }

    override fun onNetworkImpression(info: AdapterImpressionInfo) {
        wrapper.dispatch(ShowEvent.NetworkImpression(info))
    }
}
