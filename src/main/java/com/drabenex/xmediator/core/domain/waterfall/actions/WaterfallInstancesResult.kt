/*
 * Collects a waterfall's per-instance bid details, plus optional data on the instance that
 * succeeded: its price, resolution info and adapter result.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.waterfall.entities.result.BidDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult

internal data class WaterfallInstancesResult(
    val internalInstancesResult: List<BidDetails>,
    val instanceSuccess: BidDetails.BidPrice? = null,
    val instanceSuccessResolutionInfo: WaterfallInstanceResolutionInfo? = null,
    val successAdapterResult: WaterfallResult.Success? = null,
) {
    /**
     * Null whenever no successful adapter result was recorded.
     */
    val successLoadable: Loadable?
        get() = successAdapterResult?.loadable

    /**
     * Judged only by instanceSuccess, so a result with an adapter success but no price reports
     * false.
     */
    fun hasInstanceSuccess() = instanceSuccess != null
}
