/*
 * Bundles the two stats services AdTracker reports revenue to with the coroutine scope it launches
 * those calls on.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.segmentation.stats.StatsTracker
import kotlinx.coroutines.CoroutineScope

internal class AdsEventsTracker(
    val segmentationSessionService: StatsTracker,
    val globalStatsService: GlobalStatsReporter,
    val scope: CoroutineScope,
)
