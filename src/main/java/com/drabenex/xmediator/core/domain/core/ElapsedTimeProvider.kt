package com.drabenex.xmediator.core.domain.core

/**
 * Monotonic time since boot, milliseconds; unaffected by clock changes, so fit for durations.
 */
class ElapsedTimeProvider : TimeProvider {
    override fun now(): Long = android.os.SystemClock.elapsedRealtime()
}
