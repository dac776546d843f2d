package com.drabenex.xmediator.core.domain.waterfall.entities

import com.drabenex.xmediator.core.domain.core.TimeProvider

/**
 * One ad lifecycle (a load of a placement and what follows from it): its id, its position among
 * the placement's lifecycles and its start. elapsedTime is set once the lifecycle's duration is
 * fixed.
 */
data class LifecycleInfo(
    val lifecycleId: String,
    val index: Int,
    val timeProvider: TimeProvider,
    val elapsedTime: Long? = null,
) {
    val startTime: Long = timeProvider.currentTimeMillis()

    val id: String get() = lifecycleId
    val lid: String get() = lifecycleId
    val sourceId: String get() = lifecycleId
}
