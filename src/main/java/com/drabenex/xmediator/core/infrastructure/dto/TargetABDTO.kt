/*
 * JSON shape holding a numeric id and a group string under the id and group keys.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal data class TargetABDTO(
    @SerializedName("id") private val id: Int,
    @SerializedName("group") private val group: String,
)
