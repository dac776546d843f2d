/*
 * Runs one delayed block, counting the delay down in 200 ms steps inside a coroutine. Because of
 * the steps, pause() can cancel the coroutine while remainingMillis keeps the time left, and
 * resume() relaunches with that remainder. A new schedule() cancels any running countdown and
 * replaces the pending block.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Holds at most one pending retry. The delay is in seconds; pause() keeps the time left and
 * resume() goes on with it.
 */
class RetryTimer(
    context: CoroutineContext,
    private val taskName: String,
    private val uuid: String,
) {
    private val scope = CoroutineScope(context)
    private var job: Job? = null
    private var block: (() -> Unit)? = null
    private var remainingMillis = 0L
    /**
     * Becomes false after pause(). While it is false, schedule() stores the block and time but
     * waits for resume() to start the countdown.
     */
    private var active = true

    fun schedule(delaySeconds: Int, block: () -> Unit) {
        job?.cancel()
        // Converts seconds to milliseconds: delaySeconds 3 gives 3000 ms, which is fifteen 200 ms
        // steps.
        remainingMillis = delaySeconds * 1000L
        this.block = block
        log { "Scheduling $taskName in $delaySeconds s" }
        if (active) run()
    }

    fun pause() {
        active = false
        job?.cancel()
    }

    fun resume() {
        active = true
        // Keeps a second countdown from starting while one is still running.
        if (job?.isActive == true) return
        if (block != null) run()
    }

    fun cancel() {
        block = null
        remainingMillis = 0
        job?.cancel()
    }

    private fun run() {
        job = scope.launch {
            while (remainingMillis > 0) {
                val step = minOf(STEP_MILLIS, remainingMillis)
                delay(step)
                remainingMillis -= step
            }
            // The block is cleared before it is invoked, so a later resume() finds nothing to run
            // and does not fire it twice.
            val toRun = block
            block = null
            log { "Triggering $taskName" }
            toRun?.invoke()
        }
    }

    private fun log(message: () -> String) {
        XMediatorLogger.debug(Category.default) { "($uuid) ${message()}" }
    }

    private companion object {
        const val STEP_MILLIS = 200L
    }
}
