package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.waterfall.entities.result.BidDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult

/**
 * What one resolver run ended with: every instance's result in order, the winner's bid (null when
 * nothing loaded), its resolution info and its load.
 */
internal class AdapterState(
    val bidDetails: List<BidDetails>,
    val bidPrice: BidDetails.BidPrice?,
    val resolutionInfo: WaterfallInstanceResolutionInfo?,
    val success: WaterfallResult.Success?,
) {
    val loadable: Loadable? get() = success?.loadable

    fun hasBidPrice(): Boolean = bidPrice != null
}
