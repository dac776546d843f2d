/*
 * Forms the JSON body that reports how a waterfall run ended for one placement. It groups session,
 * app, SDK, device, user and consent data with the ordered instance results, the winning instance,
 * any extra or discarded instances, the scope and cache snapshots, and the stats series. Nested
 * values are other DTOs, such as ConsentDTO and CachesStateDTO, that are built before this object.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInfo
import com.drabenex.xmediator.core.infrastructure.dto.notification.SessionScopeDto
import com.google.gson.annotations.SerializedName

/**
 * Only placementId, type and nextPhase can be read from outside, and every other field serves only
 * for serialization. The nullable fields, such as the winning instance, the lifetime scope, the
 * cache state and the stats series, are the parts a report may lack.
 */
internal data class WaterfallResultRequestDTO(
    @SerializedName("session_id") private val sessionId: String,
    @SerializedName("app") private val appInfo: AppDto,
    @SerializedName("sdk") private val sdkInfo: SdkVersionDto,
    @SerializedName("placement_id") val placementId: String,
    @SerializedName("lifecycle_id") private val lifecycleId: String,
    @SerializedName("waterfall_id") private val waterfallId: String,
    @SerializedName("test") private val test: Boolean,
    @SerializedName("verbose") private val verbose: Boolean,
    @SerializedName("waterfall_result") private val waterfall: List<WaterfallInstance>,
    @SerializedName("winning_instance") private val winningInstance: WaterfallInstance?,
    @SerializedName("custom_event_properties") private val customEventProperties: Map<String, Any?>,
    @SerializedName("user_properties") private val userProperties: UserPropertiesDto,
    @SerializedName("type") val type: String,
    @SerializedName("device") private val device: DeviceDto,
    @SerializedName("stats") private val stats: Map<String, Any?>,
    @SerializedName("notify_params") private val notifyParams: Map<String, Any>,
    @SerializedName("extra_instances") private val extraInstances: List<WaterfallInstance>,
    @SerializedName("extra_instances_type") private val extraInstanceType: String,
    @SerializedName("instance_result_type") private val waterfallResultType: String,
    @SerializedName("consent") private val consentInformation: ConsentDTO,
    @SerializedName("lcs") private val lifecycleScope: LifecycleScope,
    @SerializedName("lts") private val lifetimeScope: LifetimeScope?,
    @SerializedName("next_phase") val nextPhase: NextPhase,
    @SerializedName("discarded_bid_instances") private val discardedCachedInstances: List<DiscardedBidInstance>?,
    @SerializedName("sns") private val sessionScopeDto: SessionScopeDto?,
    @SerializedName("cache") private val cachesState: CachesStateDTO?,
    @SerializedName("waterfall_info") private val waterfallInfo: WaterfallInfo?,
    @SerializedName("tfs") private val sessionStatsReportTimeSeries: List<SegmentStatsDto>?,
)
