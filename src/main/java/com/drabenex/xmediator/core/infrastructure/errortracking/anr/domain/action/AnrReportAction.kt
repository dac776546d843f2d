package com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.action

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorCategory
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.CrashFileRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory

/**
 * Stores an ANR, with the main thread's stack at the time, as an error report; ReportErrors sends
 * it with the crashes.
 */
internal class AnrReportAction(
    private val errorReportFactory: ErrorReportFactory,
    private val crashStore: CrashFileRepository,
) {
    fun execute(category: ErrorCategory, blockedMillis: Long, mainStack: Array<StackTraceElement>) {
        val message = "Main thread blocked for at least $blockedMillis ms"
        crashStore.save(errorReportFactory.createReport("anr", category, message, mainStack))
    }
}
