package com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain

import android.app.Application
import android.os.Handler
import com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.action.AnrReportAction
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorCommonService

/**
 * A watchdog thread: it posts a tick to the main thread and, when the tick has not run within
 * the timeout, takes the main thread's stack; if the SDK's code is on it, the ANR is stored.
 * One blocked stretch is checked once; the watchdog then waits for the main thread to run again.
 */
internal class AnrService(
    private val application: Application,
    private val errorCommonService: ErrorCommonService,
    private val anrReportAction: AnrReportAction,
    private val timeoutMillis: Long = 5000,
) {
    @Volatile
    private var watchdog: Thread? = null

    @Synchronized
    fun start() {
        if (watchdog != null) return
        watchdog = Thread(::watch, "xmediator-anr-watchdog").apply {
            isDaemon = true
            start()
        }
    }

    @Synchronized
    fun stop() {
        watchdog?.interrupt()
        watchdog = null
    }

    private fun watch() {
        val mainHandler = Handler(application.mainLooper)
        try {
            while (!Thread.currentThread().isInterrupted) {
                val tick = Object()
                var ticked = false
                mainHandler.post { synchronized(tick) { ticked = true; tick.notifyAll() } }
                synchronized(tick) {
                    tick.wait(timeoutMillis)
                    if (!ticked) {
                        val mainStack = application.mainLooper.thread.stackTrace
                        errorCommonService.categoryToReport("anr", mainStack)?.let {
                            anrReportAction.execute(it, timeoutMillis, mainStack)
                        }
                        while (!ticked) tick.wait()
                    }
                }
                Thread.sleep(timeoutMillis)
            }
        } catch (e: InterruptedException) {
            // stop() ends the watchdog.
        }
    }
}
