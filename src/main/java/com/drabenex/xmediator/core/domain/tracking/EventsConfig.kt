package com.drabenex.xmediator.core.domain.tracking

/**
 * The event names the back end wants reported per ad type; null leaves that ad type on the
 * default filter.
 */
data class EventsConfig(
    val bannerEvents: List<String>?,
    val interstitialEvents: List<String>?,
    val rewardedEvents: List<String>?,
)
