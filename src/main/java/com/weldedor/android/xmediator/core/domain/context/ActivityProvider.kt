package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity

/**
 * Gives the Activity that networks load and show ads with.
 */
interface ActivityProvider {
    fun provide(): Activity
}
