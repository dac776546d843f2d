package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/**
 * One tracked ad event of a batch. Gson leaves the nullable parts out when they are null.
 */
internal data class EventDto(
    @SerializedName("id") val id: String,
    @SerializedName("event") val event: String,
    @SerializedName("timestamp") val timestamp: Long,
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("placement_id") val placementId: String,
    @SerializedName("type") val type: String,
    @SerializedName("waterfall_id") val waterfallId: String?,
    @SerializedName("network") val network: String?,
    @SerializedName("ecpm") val ecpm: Double?,
    @SerializedName("user_properties") val userProperties: UserPropertiesDto,
    @SerializedName("stats") val stats: Map<String, Any>,
    @SerializedName("consent") val consent: ConsentDTO,
    @SerializedName("show_details") val showDetails: ShowDetailsDto?,
    @SerializedName("device") val device: DeviceDto?,
    @SerializedName("discarded_bid_instances") val discardedBidInstances: List<DiscardedBidInstance>?,
    @SerializedName("ad_space") val adSpace: String?,
)
