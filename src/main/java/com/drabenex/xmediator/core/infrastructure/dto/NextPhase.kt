package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/**
 * The waterfall phase the server asks for next; sent back unchanged with the results.
 */
data class NextPhase(
    @SerializedName("name") val name: String,
)
