/*
 * Runs one MAX load as a bid request and turns its outcome into a bidder response, or passes the
 * load error through.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse

internal class ApplovinBidderAdapter(
    private val ad: AdLoader,
    private val bidSlot: BidSlot,
) : BidderAdapter {

    /**
     * The cast requires every success from this loader to be a MaxBidSuccess. The response carries
     * its eCPM, the loader itself under cached_ad, the winning network name as winner_partner_id
     * and as its own field, and the slot's bid type.
     */
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> = when (val bid = ad.load()) {
        is Either.Error -> error(bid.error)
        is Either.Success -> {
            (bid.value as MaxBidSuccess).let { bidResult ->
                val cachedAd = mapOf("cached_ad" to ad)
                success(
                    BidderAdapterResponse(
                        bidResult.ecpm,
                        cachedAd,
                        mapOf("winner_partner_id" to bidResult.networkName),
                        bidSlot.bidType,
                        bidResult.networkName
                    )
                )
            }
        }
    }
}
