/*
 * Gson-mapped body of a waterfall request for one placement. It carries session, lifecycle and
 * placement ids, app, SDK, device and consent details, prebids, stats and custom properties, and
 * scope snapshots under short keys. Device, app status, placement size, lifetime and session
 * scope, cache state, time series and debugging may be null. Under Gson's default settings, null
 * fields are left out of the output JSON.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.infrastructure.dto.notification.SessionScopeDto
import com.google.gson.annotations.SerializedName

/**
 * stats and customProperties hold Any values, so Gson writes each entry by its runtime type. The
 * lifecycle scope is required, while the lifetime scope is optional.
 */
internal data class WaterfallRequestDTO(
    @SerializedName("session_id")
    val sessionId: String,
    @SerializedName("app")
    val app: AppDto,
    @SerializedName("sdk")
    val sdk: SdkVersionDto,
    @SerializedName("placement_id")
    val placementId: String,
    @SerializedName("lifecycle_id")
    val lifecycleId: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("test")
    val test: Boolean,
    @SerializedName("verbose")
    val verbose: Boolean,
    @SerializedName("stats")
    val stats: Map<String, Any>,
    @SerializedName("prebids")
    val prebids: List<PrebidDto>,
    @SerializedName("device")
    val device: DeviceDto?,
    @SerializedName("app_status")
    val appStatus: AppStatusDto?,
    @SerializedName("placement_size")
    val placementSize: PlacementSizeDTO?,
    @SerializedName("user_properties")
    val userProperties: UserPropertiesDto,
    @SerializedName("custom_event_properties")
    val customProperties: Map<String, Any>,
    @SerializedName("consent")
    val consentInformation: ConsentDTO,
    @SerializedName("lts")
    val lifetimeScopeDto: LifetimeScope?,
    @SerializedName("lcs")
    val lifecycleScopeDto: LifecycleScope,
    @SerializedName("sns")
    val sessionScopeDto: SessionScopeDto?,
    @SerializedName("cache")
    val cachesState: CachesStateDTO?,
    @SerializedName("tfs")
    val sessionStatsReportTimeSeries: List<SegmentStatsDto>?,
    @SerializedName("debugging")
    val debugging: DebuggingDTO?,
)
