package com.drabenex.xmediator.core.domain.tracking.batch

/**
 * Takes the events still waiting for a batch, so that a trigger event carries them.
 */
internal fun interface PendingNotifications {
    fun flush(): List<BatchEvent>
}
