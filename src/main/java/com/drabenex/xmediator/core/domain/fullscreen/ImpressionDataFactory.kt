package com.drabenex.xmediator.core.domain.fullscreen

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo

/**
 * The impression told to the app: the winning instance of the waterfall, priced by the network's
 * impression eCPM when it gave one. Revenue is the eCPM per single impression.
 */
internal fun impressionDataOf(
    result: LoadResult,
    placementId: String,
    impressionId: String,
    info: AdapterImpressionInfo?,
    adSpace: String?,
): ImpressionData {
    val winner = result.instances.filterIsInstance<InstanceResult.Success>().firstOrNull()
    val ecpm = info?.ecpm ?: winner?.ecpm ?: 0f
    val name = winner?.information?.name.orEmpty()
    return ImpressionData(
        ecpm = ecpm,
        revenue = ecpm / 1000f,
        networkName = name,
        placementId = placementId,
        waterfallResult = result,
        subNetworkName = winner?.subNetworkName,
        mediation = winner?.mediation ?: name,
        adNetwork = winner?.adNetwork ?: name,
        creativeId = winner?.creativeId,
        adSpace = adSpace,
        id = impressionId,
    )
}
