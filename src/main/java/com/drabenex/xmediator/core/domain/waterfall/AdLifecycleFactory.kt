package com.drabenex.xmediator.core.domain.waterfall

import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.LifecycleInfo
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Starts the lifecycle of one load of a placement: a new id, and its position among the loads of
 * that placement in this process (0 for the first).
 */
class AdLifecycleFactory(private val timeProvider: TimeProvider) {

    private val loads = ConcurrentHashMap<String, AtomicInteger>()

    fun create(placementId: String): LifecycleInfo = LifecycleInfo(
        lifecycleId = UUID.randomUUID().toString(),
        index = loads.getOrPut(placementId) { AtomicInteger() }.getAndIncrement(),
        timeProvider = timeProvider,
    )
}
