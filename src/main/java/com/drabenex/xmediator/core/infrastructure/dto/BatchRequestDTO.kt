/*
 * Gson-mapped body of a batch upload: events together with app and SDK details, plus an optional
 * stats time series.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal data class BatchRequestDTO(
    @SerializedName("events")
    val events: List<EventDto>,
    @SerializedName("app")
    val app: AppDto,
    @SerializedName("sdk")
    val sdk: SdkVersionDto,
    @SerializedName("tfs")
    val sessionStatsReportTimeSeries: List<SegmentStatsDto>?
)
