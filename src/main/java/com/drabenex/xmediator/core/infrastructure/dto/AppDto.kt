package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/**
 * The app object of a request: the app key and the app's own details.
 */
data class AppDto(
    @SerializedName("app_key") val appKey: String,
    @SerializedName("platform") val platform: String,
    @SerializedName("bundle_id") val bundleId: String,
    @SerializedName("app_version") val appVersion: String,
)
