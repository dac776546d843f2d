/*
 * JSON shape for an ad show result: the time to show, plus an optional close time and optional
 * error text.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal data class ShowDetailsDto(
    @SerializedName("time_to_show") private val timeToShow: Long,
    @SerializedName("time_to_close") private val timeToClose: Long?,
    @SerializedName("error") private val error: String?
)
