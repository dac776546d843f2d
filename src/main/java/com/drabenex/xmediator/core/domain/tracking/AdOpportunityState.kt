/*
 * Holds the mutable readiness-check counters and check timings for one ad opportunity, with both
 * timings null until something sets them. AdTracker copies these fields into an
 * AdOpportunityReport when it builds impression and impression-error payloads.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.di.XMediatorDependencies
import com.drabenex.xmediator.core.domain.core.TimeProvider
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class AdOpportunityState(seed: Int) {

    internal val timeProvider: TimeProvider = XMediatorDependencies.getTimeProvider()

    internal var readyChecks = 0
    internal var notReadyChecks = 0
    internal var failToShows = 0

    private val createdAt = timeProvider.now().toDuration(DurationUnit.MILLISECONDS)

    internal var timeUntilFirstCheck: Duration? = null
    internal var timeUntilLastCheck: Duration? = null
}
