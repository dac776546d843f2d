package com.drabenex.android.xmediator.unityproxy.executors

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Runs callbacks off the main thread on one daemon thread, so they reach Unity in the order they
 * were posted.
 */
object BackgroundThreadExecutor : Executor {
    private val executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "XMediatorUnityCallbacks").apply { isDaemon = true }
    }

    override fun execute(command: Runnable) {
        executor.execute(command)
    }
}
