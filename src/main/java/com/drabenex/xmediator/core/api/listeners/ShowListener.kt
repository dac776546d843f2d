package com.drabenex.xmediator.core.api.listeners

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.ShowError

/**
 * Interface used to hear about events of an ad.
 */
public interface ShowListener {

    /**
     * Called when the ad should appear on the screen.
     */
    public fun onShowed()

    /**
     * Called when it was not possible to present the ad.
     */
    public fun onFailedToShow(error: ShowError)

    /**
     * Called when the ad completed their lifecycle and should disappear from the screen.
     */
    public fun onDismissed()

    /**
     * Called when the ad is clicked.
     */
    public fun onClicked() {
        // Empty by default
    }

    /**
     * Called with the impression data of the ad.
     */
    public fun onImpression(impressionData: ImpressionData) {
        // Empty by default
    }
}
