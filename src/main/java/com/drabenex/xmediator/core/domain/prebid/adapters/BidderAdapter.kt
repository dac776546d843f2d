package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse

/**
 * Adapter used to get the bids.
 */
interface BidderAdapter {

    /**
     * Suspending call whose result is either an AdapterLoadError or the bidder's response.
     */
    suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse>
}
