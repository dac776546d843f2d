package com.drabenex.android.xmediator.unityproxy.banner

import android.view.View
import android.view.ViewGroup

/**
 * Brings the view in front of its siblings, only when it is not already the top child, so calling
 * it from a layout listener does not start another layout pass.
 */
internal fun View.ensureIsOnTop() {
    val parent = parent as? ViewGroup ?: return
    if (parent.indexOfChild(this) != parent.childCount - 1) {
        bringToFront()
    }
}
