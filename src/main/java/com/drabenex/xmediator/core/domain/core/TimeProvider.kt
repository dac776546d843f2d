package com.drabenex.xmediator.core.domain.core

/**
 * A source of milliseconds. now() and currentTimeMillis() read the same clock.
 */
interface TimeProvider {
    fun now(): Long

    fun currentTimeMillis(): Long = now()
}
