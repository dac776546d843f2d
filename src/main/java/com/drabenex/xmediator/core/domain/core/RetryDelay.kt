package com.drabenex.xmediator.core.domain.core

/**
 * A wait before the next attempt, in milliseconds.
 */
data class RetryDelay(val delayMillis: Long)

/**
 * Holds an optional retry delay (an instance may have none configured).
 */
data class RetryDelayWrapper(val retryDelay: RetryDelay?)
