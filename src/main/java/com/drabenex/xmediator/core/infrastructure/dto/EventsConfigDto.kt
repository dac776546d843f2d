package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.tracking.EventsConfig
import com.google.gson.annotations.SerializedName

/**
 * The events to report per ad type; a missing list leaves that ad type on the default filter.
 */
internal data class EventsConfigDto(
    @SerializedName("ban") private val bannerEvents: List<String>?,
    @SerializedName("itt") private val interstitialEvents: List<String>?,
    @SerializedName("rew") private val rewardedEvents: List<String>?,
) {
    fun toDomain() = EventsConfig(bannerEvents, interstitialEvents, rewardedEvents)
}
