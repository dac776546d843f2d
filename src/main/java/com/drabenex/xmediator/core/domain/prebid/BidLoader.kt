/*
 * Declares how one client bid is fetched before the waterfall.
 */
package com.drabenex.xmediator.core.domain.prebid

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.PrebidAction

interface BidLoader {

    /**
     * Asks the given client bidder network for the bid of one slot, with the consent values to
     * pass on; the outcome is a BidderAdapterResponse or an AdapterLoadError.
     */
    suspend fun loadBid(
        clientBidderNetwork: ClientBidderNetwork,
        bidSlot: BidSlot,
        consentConfiguration: ConsentConfiguration,
        prebidAction: PrebidAction,
    ): Either<AdapterLoadError, BidderAdapterResponse>
}
