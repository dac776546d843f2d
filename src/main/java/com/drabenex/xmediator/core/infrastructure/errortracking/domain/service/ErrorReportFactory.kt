/*
 * Builds ErrorReport values for errors caught in code. The caller gives the type, category,
 * message and stack frames. The factory adds the clock time, the thread count, a fresh id, and the
 * toggles and A/B tests read from global singletons when it is called.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain.service

import com.drabenex.xmediator.core.domain.core.Clock
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorCategory
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.short_

import java.util.UUID

class ErrorReportFactory constructor(
    val timeProvider: Clock,
) {
    /**
     * This is public so NativeCrashReporter can give its reports the same kind of id. Each call
     * makes a new random UUID and passes it through short_.
     */
    val idGenerator: () -> String = { UUID.randomUUID().short_() }

    /**
     * The component comes from category.value.
     */
    fun createReport(
        type: String,
        category: ErrorCategory,
        message: String?,
        elements: Array<StackTraceElement>
    ): ErrorReport {
        // The timestamp uses integer division by 1000, so a now() of 12345 becomes 12. Frames are
        // joined with "|", and an empty array gives an empty string.
        return ErrorReport(
            type = type,
            timestamp = timeProvider.now() / 1000,
            component = category.value,
            threadCount = Thread.activeCount(),
            message = message,
            stackTrace = elements.joinToString("|"),
            toggles = XMediatorToggles.getAll(),
            abTests = SessionParamsRepository.abTests,
            id = idGenerator()
        )
    }
}
