package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.initialization.entities.BidType

/**
 * A client bid: its eCPM, what the adapter needs to show it (adapterParams, e.g. the cached ad)
 * and what goes back to the server with it (notifyParams).
 */
data class BidderAdapterResponse(
    val ecpm: Float,
    val adapterParams: Map<String, Any>,
    val notifyParams: Map<String, String>,
    val bidType: BidType?,
    val networkName: String,
)
