package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.MediationResult

/**
 * One NetworkInitResultDto per initialized network, in order.
 */
internal fun MediationResult.toMediationResultDto() =
    MediationResultDto(networks.map { it.toNetworkInitResultDto() }.toTypedArray())
