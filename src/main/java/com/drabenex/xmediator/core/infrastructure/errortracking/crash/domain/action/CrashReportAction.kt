/*
 * Turns an uncaught exception, already matched to an SDK category by CrashService, into a "crash"
 * report and writes it to disk at once.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.action

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorCategory
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.CrashFileRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory

/**
 * Stores a crash as an error report; ReportErrors sends it on the next run.
 */
internal class CrashReportAction(
    private val errorReportFactory: ErrorReportFactory,
    private val crashStore: CrashFileRepository,
) {
    fun execute(category: ErrorCategory, throwable: Throwable) {
        // The message is the throwable's toString (class name plus message), and only its own
        // frames are kept, not its cause's.
        crashStore.save(errorReportFactory.createReport("crash", category, throwable.toString(), throwable.stackTrace))
    }
}
