package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import kotlin.time.Duration

/**
 * The outcome of one instance in a waterfall run: loaded with a price, not tried, or failed.
 */
sealed class BidDetails {
    abstract val instanceResolution: InstanceResolution

    data class BidPrice(
        override val instanceResolution: InstanceResolution,
        val ecpm: Float?,
        val loadingTime: Duration,
        val loadInfo: AdapterLoadInfo = AdapterLoadInfo(),
        val error: InstanceError? = null,
    ) : BidDetails() {
        // The engine names these fields differently; each name reads the same field.
        val resolution: InstanceResolution get() = instanceResolution
        val price: Float? get() = ecpm
        val bidPrice: Float? get() = ecpm
        val duration: Duration get() = loadingTime
    }

    data class Unresolved(override val instanceResolution: InstanceResolution) : BidDetails()

    data class FailedInstanceResult(
        override val instanceResolution: InstanceResolution,
        val loadingTime: Duration,
        val error: InstanceError,
    ) : BidDetails()
}
