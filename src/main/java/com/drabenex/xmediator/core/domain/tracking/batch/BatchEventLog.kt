/*
 * Log category plus a helper that renders batch events as comma-separated "id: event" summaries.
 */
package com.drabenex.xmediator.core.domain.tracking.batch

import com.drabenex.xmediator.core.utils.logging.Category

internal val TAG = Category("BATCH-EVENTS")

private fun BatchEvent.describe() = "$id: $event"

internal fun List<BatchEvent>.joinEventSummaries() = joinToString {
    it.describe()
}
