/*
 * Serializes the debugging options: a list of targeted AB entries, and a flag named excludeEps.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal data class DebuggingDTO(
    @SerializedName("targeted_abs") private val targetedABs: List<TargetABDTO>,
    @SerializedName("exclude_eps") private val excludeEps: Boolean,
)
