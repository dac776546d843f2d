package com.drabenex.xmediator.core.domain.banner

import android.graphics.Rect
import android.view.View

/**
 * A banner view measured against its viewability threshold: a share of its area (Percentage, in
 * percent) or a number of pixels (Points) must be on screen.
 */
class TrackedBanner(private val view: View, private val threshold: Threshold) {

    fun isViewable(): Boolean {
        if (!view.isShown || view.width <= 0 || view.height <= 0) return false
        val visible = Rect()
        if (!view.getGlobalVisibleRect(visible)) return false
        val visiblePoints = visible.width().toLong() * visible.height()
        return when (threshold) {
            is Threshold.Points -> visiblePoints >= threshold.points
            is Threshold.Percentage -> visiblePoints * 100f / (view.width.toLong() * view.height) >= threshold.value
            else -> false
        }
    }
}
