package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/**
 * The lcs object: where the request stands in its ad lifecycle.
 */
internal data class LifecycleScope(
    @SerializedName("index") val index: Int,
    @SerializedName("elapsed_time") val elapsedTime: Long?,
)
