/*
 * Limits, report timeframes and updater interval for segmentation tracking.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats

data class SegmentationSessionConfiguration(
    val maxRecords: Int,
    val maxRetentionTimeSeconds: Int,
    val reportTimeframesSeconds: List<Int>,
    val intervalUpdateTimeMs: Long,
) {
    companion object {
        /**
         * 7776000 seconds is 90 days and 5000 ms is five seconds; there are no report timeframes.
         */
        val DEFAULT = SegmentationSessionConfiguration(3240, 7776000, emptyList(), 5000L)
    }
}
