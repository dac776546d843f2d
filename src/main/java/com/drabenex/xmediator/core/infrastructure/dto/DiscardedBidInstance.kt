package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/**
 * A cached instance dropped from the cache, reported with the price it lost to.
 */
internal data class DiscardedBidInstance(
    @SerializedName("id") val id: String,
    @SerializedName("loss_ecpm") val lossEcpm: Double,
)
