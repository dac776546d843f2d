package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/**
 * A placement of the ad repository config; the flags may be absent.
 */
internal data class PlacementDto(
    @SerializedName("name") val name: String,
    @SerializedName("is_preload") val isPreload: Boolean?,
    @SerializedName("is_lazy") val isLazy: Boolean?,
)
