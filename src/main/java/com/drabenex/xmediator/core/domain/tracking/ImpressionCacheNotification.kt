/*
 * Deferred builder for an impression cache notification. It captures the load result, the optional
 * opportunity report and the discarded cached instances when it is constructed. Calling the
 * instance as a suspend function then builds the payload through the notifier's payload factory.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.DiscardedCachedInstance

internal class ImpressionCacheNotification(
    private val notifierService: AdTrackingAction,
    private val loadResult: LoadResult2,
    private val opportunityReport: AdOpportunityReport?,
    private val instanceCaches: List<DiscardedCachedInstance>?,
) {
    suspend operator fun invoke() =
        notifierService.payloadFactory
            .build(
                result = loadResult,
                opportunityReport = opportunityReport,
                discardedCaches = instanceCaches,
            )
}
