package com.drabenex.xmediator.core.domain.segmentation.stats

/**
 * The session stats reports keyed by timeframe in seconds (the tf_id sent as tfs).
 */
data class SegmentStats(val all: Map<Int, SessionStatsReport>) {
    val segments: Map<Int, SessionStatsReport> get() = all
}
