package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/**
 * The device object of a request.
 */
data class DeviceDto(
    @SerializedName("os_version") val osVersion: String,
    @SerializedName("manufacturer") val manufacturer: String,
    @SerializedName("model") val model: String,
    @SerializedName("language") val language: String?,
)
