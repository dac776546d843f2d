package com.drabenex.xmediator.core.domain.banner

/**
 * Whether the app has a started activity (Foreground) or none (Background).
 */
sealed class AppVisibility {
    object Foreground : AppVisibility()
    object Background : AppVisibility()

    companion object {
        /**
         * The app is hidden when it is in the background.
         */
        val HIDDEN: AppVisibility get() = Background
    }
}
