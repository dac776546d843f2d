package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity

/**
 * An ad that can be shown for a named ad space (the place in the app the ad is shown in).
 */
interface ShowableFromAdSpace {
    fun onShowed(activity: Activity, adSpace: String)
}
