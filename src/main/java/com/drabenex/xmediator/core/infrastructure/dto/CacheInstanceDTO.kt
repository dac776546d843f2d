/*
 * Serializes one cached ad instance as a compact JSON object whose short keys hold its id,
 * partner, eCPM and priority.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal data class CacheInstanceDTO(
    @SerializedName("i") private val id: String,
    @SerializedName("p") private val partner: String,
    @SerializedName("c") private val ecpm: Double,
    @SerializedName("pr") private val priority: Int,
)
