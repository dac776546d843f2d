/*
 * Revenue data for one shown ad: its network, placement and creative, plus the waterfall
 * LoadResult that produced it.
 */
package com.drabenex.xmediator.core.api.entities

data class ImpressionData(
    val ecpm: Float,
    val revenue: Float,
    val networkName: String,
    val placementId: String,
    val waterfallResult: LoadResult,
    val subNetworkName: String?,
    val mediation: String,
    val adNetwork: String,
    val creativeId: String?,
    val adSpace: String?,
    val id: String,
)
