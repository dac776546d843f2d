package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/**
 * The app_status object: whether this is a clean install and how long the app has been in use.
 */
data class AppStatusDto(
    @SerializedName("clean_install") val cleanInstall: Boolean,
    @SerializedName("session_count") val sessionCount: Int?,
)
