/*
 * Runs a repeating loop on the given scope that waits one interval before each onUpdate call.
 * start and stop are synchronized, so at most one loop job exists at a time.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.util

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Calls onUpdate every interval once started, until stopped; a new start replaces the running one.
 */
internal class SessionUpdaterExecutor(
    private val scope: CoroutineScope,
    private val dispatchers: CoroutineDispatchers,
) {
    var onUpdate: (() -> Unit)? = null

    private var job: Job? = null

    @Synchronized
    fun start(interval: Long, unit: TimeUnit) {
        // Cancelling first means a second start replaces the loop instead of leaving two running.
        job?.cancel()
        val millis = unit.toMillis(interval)
        job = scope.launch(dispatchers.backgroundDispatcher.value) {
            while (isActive) {
                // The delay comes before the call, so nothing runs at start: with interval 5 and
                // SECONDS, the first call comes after 5000 ms.
                delay(millis)
                // onUpdate is read on every pass, so setting it or clearing it takes effect
                // without a restart.
                onUpdate?.invoke()
            }
        }
    }

    @Synchronized
    fun stop() {
        job?.cancel()
        job = null
    }
}
