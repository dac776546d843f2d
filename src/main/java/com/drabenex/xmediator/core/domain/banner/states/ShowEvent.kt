/*
 * Sealed set of show callbacks that TrackedBannerAdapter either queues or hands to its listener.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

internal sealed class ShowEvent {

    object Showed : ShowEvent()

    object Dismissed : ShowEvent()

    data class FailedToShow(val adapterShowError: AdapterShowError) : ShowEvent()

    object Clicked : ShowEvent()

    /**
     * Info is null when the adapter reported no impression details; as a plain class, instances
     * compare by identity.
     */
    class NetworkImpression(val info: AdapterImpressionInfo?) : ShowEvent()
}
