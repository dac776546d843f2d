package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/**
 * A bid obtained before the waterfall request, sent in its prebids list.
 */
internal data class PrebidDto(
    @SerializedName("network") val network: String,
    @SerializedName("ecpm") val ecpm: Double?,
    @SerializedName("bid_type") val bidType: String?,
    @SerializedName("params") val params: Map<String, Any>,
    @SerializedName("notify_params") val notifyParams: Map<String, Any>?,
)
