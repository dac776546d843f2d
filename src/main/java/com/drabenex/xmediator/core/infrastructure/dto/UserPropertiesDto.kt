package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/**
 * The user_properties object of the init, waterfall and event requests.
 */
data class UserPropertiesDto(
    @SerializedName("user_id") val userId: String?,
    @SerializedName("custom_properties") val customProperties: Map<String, Any>,
)
