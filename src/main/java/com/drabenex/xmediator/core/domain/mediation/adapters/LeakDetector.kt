package com.drabenex.xmediator.core.domain.mediation.adapters

/**
 * Told when an adapter is let go, so an adapter released twice (destroyed while another owner
 * still uses it) shows up in the logs.
 */
interface LeakDetector {
    fun release(adapter: Any)
}
