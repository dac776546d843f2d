package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

import androidx.annotation.ColorRes

/**
 * One waterfall instance of an event, as its detail row shows it.
 */
internal data class ViewerEventInstanceUI(
    val mediationName: String,
    val adNetworkName: String,
    val imageName: String,
    val ecpm: String,
    val statusText: String,
    @param:ColorRes val statusColor: Int,
)
