/*
 * Runs a callback once a countdown reaches zero by launching a coroutine in the given context that
 * sleeps in fixed steps. Each schedule call cancels the running job and replaces the remaining
 * time and callback, so only the latest schedule fires.
 */
package com.drabenex.xmediator.core.domain.buffer.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext

/**
 * Timer that uses coroutines
 */
class CoroutineTimer(
    private val context: CoroutineContext
) {
    private var job: Job? = null
    private var callback: (suspend () -> Unit)? = null
    private var delayMillis = 200L

    private val remaining = AtomicLong()

    var active = true

    fun schedule(remainingMillis: Long, callback: suspend () -> Unit) {
        job?.cancel()
        remaining.set(remainingMillis)

        this.callback = callback
        // While inactive, the time and callback are stored but no job is launched.
        if (!active) return

        job = CoroutineScope(context).launch {
            // Counts the remaining time down in steps of delayMillis
            while (remaining.get() > 0) {
                delay(delayMillis)
                // Time drops only in whole steps, so a 450 ms request fires after three 200 ms
                // steps, about 600 ms; zero or negative fires after the launch without waiting.
                remaining.addAndGet(-delayMillis)
            }

            callback()
            // Resets the stored callback and remaining time once the callback has run.
            cancel()
        }
    }

    fun cancel() {
        callback = null
        remaining.set(0)
        if (job?.isActive == true) {
            job?.cancel()
        }
    }

}
