package com.drabenex.xmediator.core.domain.waterfall.entities.request

/**
 * Whether this is the first run after install and how many sessions the app has had.
 */
data class AppStatus(
    val cleanInstall: Boolean,
    val sessionCount: Int?,
)
