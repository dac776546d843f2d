/*
 * Holds display-ready values for one event row: text, resource ids for icon, status label, text
 * style and chip background, and visibility values that the row view assigns directly to its child
 * views.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes

internal data class ViewerEventUI(
    val uuid: String?,
    val lifecycleId: String?,
    val placementId: String,
    val placementIdMaxLines: Int,
    val timestamp: Long,
    @param:DrawableRes val drawableResId: Int,
    @param:StringRes val nameResourceId: Int,
    val mediationName: String,
    val mediationNameVisibility: Int,
    val adNetworkName: String?,
    val adNetworkNameVisibility: Int,
    @param:StyleRes val style: Int,
    @param:DrawableRes val chipBackground: Int,
)
