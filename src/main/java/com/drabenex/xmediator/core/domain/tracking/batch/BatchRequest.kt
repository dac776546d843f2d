/*
 * Holds the data for one batch delivery: the drained events, the send time, app details and an
 * optional stats snapshot.
 */
package com.drabenex.xmediator.core.domain.tracking.batch

import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.segmentation.stats.SegmentStats

internal data class BatchRequest(
    val events: List<BatchEvent>,
    val timestamp: Long,
    val appDetails: AppDetails,
    val sessionStatsReportTimeSeries: SegmentStats?,
)
