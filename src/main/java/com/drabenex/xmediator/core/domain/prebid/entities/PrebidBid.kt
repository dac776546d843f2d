package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.api.entities.PrebidResult
import com.drabenex.xmediator.core.domain.initialization.entities.BidType

/**
 * What bidding before the waterfall gave: the bids sent with the waterfall request and, per
 * bidder, the result told to the app.
 */
data class PrebidBid(
    val bids: List<Bid>,
    val results: List<PrebidResult>,
) {
    /**
     * One bid: client bids carry an eCPM, server bids only the params the server bids with.
     * adapterParams (a client bid's loaded ad) are not sent: the network shows the bid with them.
     */
    data class Bid(
        val network: String,
        val ecpm: Float?,
        val bidType: BidType?,
        val params: Map<String, Any>,
        val notifyParams: Map<String, Any>?,
        val adapterParams: Map<String, Any>,
    )
}
