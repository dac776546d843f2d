package com.drabenex.xmediator.core.domain.banner

/**
 * Whether a banner view is attached and shown on screen.
 */
enum class ViewVisibility {
    Shown,
    Hidden,
}
