package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.waterfall.entities.LifecycleInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * The outcome of one waterfall run for a placement: every instance's result in waterfall order,
 * the winner (filled) and the modes it was resolved in.
 */
data class LoadResult2(
    val placementId: String,
    val adType: AdType,
    val lifecycleInfo: LifecycleInfo,
    val waterfallId: String,
    val waterfallInfo: WaterfallInfo,
    val filled: Boolean,
    val winningResult: BidDetails.BidPrice?,
    val instanceResults: List<BidDetails>,
    val mainResolutionMode: ResolutionMode,
    val secondaryResolutionMode: ResolutionMode?,
    val phase: Phase?,
    val bannerSettings: WaterfallSettings,
    val notifyParams: Map<String, Any>?,
) {
    val isMatched: Boolean get() = filled

    val bidPrice: BidDetails.BidPrice? get() = winningResult

    fun bidPrice(): BidDetails.BidPrice? = winningResult

    fun summary(): String =
        "waterfall $waterfallId ($placementId, ${mainResolutionMode.value}): " +
            (winningResult?.let { "${it.instanceResolution.name} won at ${it.ecpm}" } ?: "no fill") +
            " after ${instanceResults.size} instances"
}
