package com.drabenex.xmediator.core.domain.waterfall.entities

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterState
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolutionMode
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall

/**
 * One run of the waterfall resolver: the instances to try in order and the mode they are resolved
 * for. postbidInstance is the state of an earlier run of the same load (the fast pass), if any.
 */
internal data class WaterfallRequest(
    val waterfall: Waterfall,
    val priorityInstances: List<AdapterConfiguration>,
    val postbidInstance: AdapterState?,
    val placementId: String,
    val adType: AdType,
    val customProperties: CustomProperties,
    val resolvingFor: ResolutionMode,
) {
    val adapterConfigurations: List<AdapterConfiguration> get() = priorityInstances
    val adapterState: AdapterState? get() = postbidInstance
    val resolutionMode: ResolutionMode get() = resolvingFor
    val loadMode: ResolutionMode get() = resolvingFor

    fun withAdapterConfigurations(adapterConfigurations: List<AdapterConfiguration>): WaterfallRequest =
        copy(priorityInstances = adapterConfigurations)
}
