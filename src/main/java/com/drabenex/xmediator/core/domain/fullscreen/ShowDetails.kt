package com.drabenex.xmediator.core.domain.fullscreen

import com.drabenex.xmediator.core.api.entities.ShowError

/**
 * What a show reports with its events: the time from the load to the placement call (elapsedTime,
 * ms), the failure if any, the time of the last show event and when the show started.
 */
data class ShowDetails(
    val elapsedTime: Long = 0L,
    val showError: ShowError? = null,
    val lastTime: Long? = null,
    val showTimestamp: Long = 0L,
)
