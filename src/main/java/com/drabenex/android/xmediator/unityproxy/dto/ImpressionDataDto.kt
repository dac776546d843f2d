/*
 * Copies a core ImpressionData into a flat DTO field by field, converting the waterfall result
 * through LoadResultDto.from. Conversion runs only from entity to DTO.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.ImpressionData

class ImpressionDataDto(
    val ecpm: Float,
    val revenue: Float,
    val networkName: String,
    val placementId: String,
    val waterfallResult: LoadResultDto,
    val subNetworkName: String?,
    val mediation: String,
    val adNetwork: String,
    val creativeId: String?,
    val adSpace: String?,
    val id: String
) {
    companion object {
        /**
         * Arguments are positional and must follow constructor order; swapping ecpm and revenue,
         * both Float, would still compile.
         */
        fun from(impressionData: ImpressionData) = ImpressionDataDto(
            impressionData.ecpm,
            impressionData.revenue,
            impressionData.networkName,
            impressionData.placementId,
            LoadResultDto.from(impressionData.waterfallResult),
            impressionData.subNetworkName,
            impressionData.mediation,
            impressionData.adNetwork,
            impressionData.creativeId,
            impressionData.adSpace,
            impressionData.id
        )
    }
}
