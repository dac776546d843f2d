package com.drabenex.xmediator.core.domain.waterfall.entities.result

/**
 * Where a cached instance came from: the placement, request and lifecycle (sourceId) it was
 * loaded for, and why it was set aside.
 */
data class Origin(
    val placementId: String,
    val requestId: String,
    val sourceId: String,
    val loadError: FailureReason? = null,
) {
    val lifecycleId: String get() = sourceId
    val failureReason: FailureReason? get() = loadError
}
