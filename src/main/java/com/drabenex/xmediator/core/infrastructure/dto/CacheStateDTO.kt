/*
 * Serializes one cache's size and its list of instances under the keys "s" and "i".
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal data class CacheStateDTO(
    @SerializedName("s") private val size: Int,
    @SerializedName("i") private val instances: List<CacheInstanceDTO>,
)
