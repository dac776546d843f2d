package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.AbTestEntity
import com.google.gson.annotations.SerializedName

/**
 * An A/B test of the session and its group, as the init response lists them; sent back unchanged
 * with error reports.
 */
data class AbTestDto(
    @SerializedName("id") private val id: String,
    @SerializedName("group") private val group: String,
) {
    fun toDomain() = AbTestEntity(id, group)
}
