/*
 * Holds one tracked error: id, type and timestamp, plus optional component, message, thread count,
 * stack trace, toggles and A/B tests.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain.model

import com.drabenex.xmediator.core.domain.initialization.entities.AbTestEntity

class ErrorReport(
    val id: String,
    val type: String,
    val timestamp: Long,
    val component: String?,
    val message: String?,
    val threadCount: Int?,
    val stackTrace: String?,
    val toggles: Set<String>?,
    val abTests: List<AbTestEntity>?
)
