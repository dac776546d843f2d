package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/**
 * The lts object: first ecpms seen per ad type since the last report.
 */
internal data class LifetimeScope(
    @SerializedName("first_ecpms") val firstEcpms: Map<String, Double>,
)
