package com.drabenex.xmediator.core.domain.initialization.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * One bid a client bidder is asked for before the waterfall.
 */
data class BidSlot(
    val adType: AdType,
    val bidID: String,
    val bidType: BidType?,
    val bidPartners: List<BidPartner>?,
    val instanceId: String?,
)
