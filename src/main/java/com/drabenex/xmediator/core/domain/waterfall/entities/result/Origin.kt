package com.drabenex.xmediator.core.domain.waterfall.entities.result

/**
 * Where a cached instance came from: the placement (source), waterfall and lifecycle it was
 * loaded for, and why it was set aside.
 */
data class Origin(
    val source: String,
    val waterfallId: String,
    val lifecycleId: String,
    val type: OriginType,
    val failureReason: FailureReason? = null,
)
