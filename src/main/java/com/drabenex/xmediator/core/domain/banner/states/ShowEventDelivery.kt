/*
 * Routes each show event to its AdapterShowListener callback, and the when covers every event
 * type. A network impression without info calls the no-argument onNetworkImpression overload.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener

/**
 * Calls the listener method that matches the event.
 */
internal fun AdapterShowListener.deliver(event: ShowEvent) {
    when (event) {
        ShowEvent.Showed -> onShowed()
        ShowEvent.Dismissed -> onDismissed()
        ShowEvent.Clicked -> onClicked()
        is ShowEvent.FailedToShow -> onFailedToShow(event.adapterShowError)
        is ShowEvent.NetworkImpression -> event.info?.let { onNetworkImpression(it) } ?: onNetworkImpression()
    }
}
