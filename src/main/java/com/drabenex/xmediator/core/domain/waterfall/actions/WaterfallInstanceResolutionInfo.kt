/*
 * Pairs an adapter's configuration with its origin, which may be null, and turns that pair into
 * the InstanceResolution reported for a waterfall instance.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceResolution
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Origin

data class WaterfallInstanceResolutionInfo(
    val adapterConfiguration: AdapterConfiguration,
    val origin: Origin?,
) {
    /**
     * Fills nine fields in constructor order: eight come from the configuration, and origin sits
     * between priority and extras.
     */
    fun toInstanceResult(): InstanceResolution =
        InstanceResolution(
            adapterConfiguration.instanceId,
            adapterConfiguration.name,
            adapterConfiguration.network,
            adapterConfiguration.ecpm,
            adapterConfiguration.networkId,
            adapterConfiguration.bidding,
            adapterConfiguration.priority,
            origin,
            adapterConfiguration.extras
        )

    /**
     * Returns a new copy, so the original keeps its own origin.
     */
    fun withOrigin(origin: Origin?): WaterfallInstanceResolutionInfo = copy(origin = origin)
}
