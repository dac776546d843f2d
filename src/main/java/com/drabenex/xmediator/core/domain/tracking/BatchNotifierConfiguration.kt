/*
 * Batching settings: which event types trigger a batch, plus size and idle limits.
 */
package com.drabenex.xmediator.core.domain.tracking

data class BatchNotifierConfiguration(
    val triggers: List<MatchType>,
    val maxSize: Int,
    val maxIdleMillis: Long,
    val ignoreBanTriggers: Boolean,
)
