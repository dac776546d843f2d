package com.drabenex.xmediator.core.domain.initialization.session

/**
 * A session: when it started and how long it has lasted in the foreground (active) and in all,
 * in milliseconds.
 */
data class SessionInfo(
    val sessionId: String,
    val startedAt: Long,
    val activeDuration: Long,
    val totalDuration: Long,
)
