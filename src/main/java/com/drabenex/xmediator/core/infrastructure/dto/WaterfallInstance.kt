package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/**
 * One instance's outcome in a waterfall result request; error and latency stay null when unknown.
 */
internal data class WaterfallInstance(
    @SerializedName("id") val id: String,
    @SerializedName("network") val network: String,
    @SerializedName("ecpm") val ecpm: Double?,
    @SerializedName("result") val result: String,
    @SerializedName("latency") val latency: Long?,
    @SerializedName("error") val error: String?,
)
