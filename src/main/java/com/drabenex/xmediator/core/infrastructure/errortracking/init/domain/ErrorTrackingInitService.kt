package com.drabenex.xmediator.core.infrastructure.errortracking.init.domain

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorCategory
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.CrashFileRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory

/**
 * Stores an error that broke the SDK's initialization as an error report, sent by ReportErrors
 * with the crashes.
 */
internal class ErrorTrackingInitService(
    private val errorReportFactory: ErrorReportFactory,
    private val crashStore: CrashFileRepository,
) {
    fun report(throwable: Throwable) {
        val report = errorReportFactory.createReport(
            "init_error", ErrorCategory("initialization"), throwable.toString(), throwable.stackTrace
        )
        crashStore.save(report)
    }
}
