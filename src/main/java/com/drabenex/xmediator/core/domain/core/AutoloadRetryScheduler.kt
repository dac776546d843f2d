/*
 * Runs one pending retry callback after a delay, pausing while the app is in the background and
 * resuming in the foreground. schedule stores the callback and remaining time, then counts down in
 * 200 ms steps; pause cancels the countdown but keeps the remaining time, and resume reschedules
 * with what is left. stop clears the callback and time, so a later resume does nothing.
 */
package com.drabenex.xmediator.core.domain.core

import com.drabenex.xmediator.core.domain.banner.AppVisibility
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicLong

class AutoloadRetryScheduler(private val scope: CoroutineScope, private val uuid: String) {

    private var onRetry: (() -> Unit)? = null
    private var job: Job? = null
    private val retryDelayMs = 200L
    private val taskName = "autoload-retry"
    private val remainingMs = AtomicLong(0)
    private var active: Boolean = true

    /**
     * Visibility changes are collected in the given scope, so pause and resume keep being driven
     * for as long as that scope lives.
     */
    init {
        AppVisibilityState().visibility.onEach { visibility ->
            when (visibility) {
                is AppVisibility.Background -> pause()
                is AppVisibility.Foreground -> resume()
            }
        }.launchIn(scope)
    }

    fun schedule(ms: Long, onRetry: () -> Unit) {
        job?.cancel()
        remainingMs.set(ms)
        this.onRetry = onRetry
        // While paused, the callback and time are only stored, and resume starts the countdown
        // later.
        if (!active) return
        log { "Scheduling $taskName in $ms ms" }
        job = scope.launch {
            // Count down in fixed steps so that a pause keeps the remaining time
            while (remainingMs.get() > 0) {
                delay(retryDelayMs)
                // Time is rounded up to whole steps: for 450 ms, remaining goes 250, 50, then
                // -150, so three 200 ms delays run before firing.
                remainingMs.addAndGet(-retryDelayMs)
            }
            log { "Triggering $taskName..." }
            onRetry()
            // Clearing the callback here stops a later resume from firing it a second time.
            stop()
        }
    }

    fun pause() {
        log { "$taskName is now paused" }
        active = false
        job?.cancel()
    }

    fun resume() {
        log { "$taskName is now resumed" }
        active = true
        // A countdown that is still running is left alone, so resume does not restart it.
        if (job?.isActive == true) return
        onRetry?.let { schedule(remainingMs.get(), it) }
    }

    fun stop() {
        onRetry = null
        remainingMs.set(0)
        if (job?.isActive == true) {
            log { "$taskName has been stopped" }
            job?.cancel()
        }
    }

    private fun log(message: () -> String) {
        XMediatorLogger.debug(Category.banner) { "($uuid) ${message()}" }
    }

}
