package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.DiscardedCachedInstance

internal class ImpressionCacheNotification(
    private val notifierService: AdTrackingAction,
    private val loadResult: LoadResult2,
    private val opportunityReport: AdOpportunityReport?,
    private val trackingSnapshot: List<DiscardedCachedInstance>?,
    private val instanceCaches: List<DiscardedCachedInstance>,
) {
    /**
     * Only builds and returns the payload from the load result, opportunity report and discarded
     * cached instances (the tracking snapshot, null when not taken, then the given ones). Nothing
     * is sent here.
     */
    suspend operator fun invoke() =
        notifierService.payloadFactory
            .build(
                result = loadResult,
                opportunityReport = opportunityReport,
                discardedCaches = trackingSnapshot.orEmpty() + instanceCaches,
            )
}
