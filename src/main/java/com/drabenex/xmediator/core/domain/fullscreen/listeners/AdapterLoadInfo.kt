package com.drabenex.xmediator.core.domain.fullscreen.listeners

/**
 * What a network tells about a loaded ad; every field is optional.
 */
data class AdapterLoadInfo(
    val creativeId: String? = null,
    val subNetwork: String? = null,
    val auctionData: Map<String, Any> = emptyMap(),
    val auctionId: String? = null,
)
