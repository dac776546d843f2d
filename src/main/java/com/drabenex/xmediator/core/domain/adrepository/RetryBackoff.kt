/*
 * Tracks an exponential retry delay and reports how much of it is still left to wait.
 */
package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.Retry
import com.drabenex.xmediator.core.domain.core.Clock
import com.drabenex.xmediator.core.domain.core.TimeProvider
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

class RetryBackoff(private val retryPolicy: Retry) {
    /**
     * Always reads time from its own Clock, not from an injected provider.
     */
    private val timeProvider: TimeProvider = Clock()
    private var currentDelay: Long = retryPolicy.initialDelayMillis
    private var lastAttemptTime: Long? = null

    /**
     * The first call only records the time and keeps the initial delay. Each later call multiplies
     * the delay by base, capped at base^limit times the initial delay; with 1000, base 2 and limit
     * 3, the delays are 1000, 2000, 4000, 8000, 8000.
     */
    fun updateBackoff() {
        if (lastAttemptTime != null) {
            val backoff = currentDelay * retryPolicy.base * 1.0
            val maxBackoff = (retryPolicy.base.toDouble().pow(retryPolicy.limit) * retryPolicy.initialDelayMillis)

            currentDelay = min(backoff, maxBackoff).toLong()
        }
        lastAttemptTime = timeProvider.currentTimeMillis()
    }

    fun remainingMillis(): Long {
        val last = lastAttemptTime
        if (last != null) {
            // Time left is the last attempt plus the delay minus now, and it is never negative.
            val timeSinceLast = last + currentDelay - timeProvider.currentTimeMillis()
            return max(0L, timeSinceLast)
        }
        else {
            // No attempt yet, so there is nothing to wait for.
            return 0L
        }
    }
}
