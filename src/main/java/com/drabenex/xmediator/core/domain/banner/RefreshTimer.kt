package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Counts down only while [running] says true and the timer is not paused. When the time is up it
 * sets [beingShown] and runs [callback]; a callback set later is run by its owner, who checks
 * [beingShown].
 */
class RefreshTimer(
    context: CoroutineContext,
    private val taskName: String,
    private val uuid: String,
    running: Flow<Boolean>,
) {
    private val scope = CoroutineScope(context)
    private var job: Job? = null
    private var remainingMillis = 0L
    private var started = false
    private var paused = false
    private var canRun = false

    var beingShown = false
    var callback: (() -> Unit)? = null

    init {
        running.onEach {
            canRun = it
            update()
        }.launchIn(scope)
    }

    fun start(millis: Long) {
        log { "Scheduling $taskName in $millis ms" }
        remainingMillis = millis
        beingShown = false
        started = true
        update()
    }

    fun pause() {
        paused = true
        update()
    }

    fun resume() {
        paused = false
        update()
    }

    fun cancel() {
        started = false
        callback = null
        job?.cancel()
        scope.cancel()
    }

    private fun update() {
        if (started && !paused && canRun && !beingShown) {
            if (job?.isActive == true) return
            job = scope.launch {
                // Counts down in steps, so a pause keeps what is left.
                while (remainingMillis > 0) {
                    val step = minOf(STEP_MILLIS, remainingMillis)
                    delay(step)
                    remainingMillis -= step
                }
                log { "Triggering $taskName" }
                beingShown = true
                callback?.invoke()
            }
        } else {
            job?.cancel()
        }
    }

    private fun log(message: () -> String) {
        XMediatorLogger.debug(Category.default) { "($uuid) ${message()}" }
    }

    private companion object {
        const val STEP_MILLIS = 200L
    }
}
