package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/**
 * Per ad type counts of a session stats timeframe.
 */
internal data class AdTypeStatsDto(
    @SerializedName("sc") val showCount: Int,
    @SerializedName("uai") val uniqueAdUnitIds: Int,
    @SerializedName("ut") val uniqueTotal: Long,
    @SerializedName("t") val time: Long,
)
