package com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorCommonService
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.action.CrashReportAction
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Catches the uncaught exceptions that run through the SDK's code, stores them, and hands every
 * exception on to the handler that was set before, so the app crashes as it would without the SDK.
 */
internal class CrashService(
    private val crashReportAction: CrashReportAction,
    private val errorCommonService: ErrorCommonService,
) {
    @Volatile
    private var started = false

    @Synchronized
    fun start() {
        if (started) return
        started = true
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                errorCommonService.categoryToReport("crash", throwable.stackTrace)?.let {
                    crashReportAction.execute(it, throwable)
                }
            } catch (e: Exception) {
                XMediatorLogger.warning(Category("CRASH-SERVICE")) { "Crash not stored: $e" }
            } finally {
                previous?.uncaughtException(thread, throwable)
            }
        }
    }
}
