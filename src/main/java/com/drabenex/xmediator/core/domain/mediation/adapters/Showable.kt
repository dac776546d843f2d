package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener

/**
 * Represents an Ad that can be shown.
 */
interface Showable {

    /**
     * Checks if the ad is ready to be shown.
     */
    fun isReady(): Boolean

    /**
     * The show listener set on this showable; set it to get the show callbacks.
     */
    var showListener: AdapterShowListener?

    /**
     * Shows the ad
     */
    fun show(activity: Activity)
}
