package com.drabenex.xmediator.core.domain.core

/**
 * Wall-clock time, epoch milliseconds.
 */
class Clock : TimeProvider {
    override fun now(): Long = System.currentTimeMillis()
}
