package com.drabenex.xmediator.core.infrastructure.prebid

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.BidLoader
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.PrebidAction

/**
 * Interstitial slots: the network's interstitial bidder. A network that cannot make one
 * gives its error (UnsupportedType by default); otherwise the adapter is asked for its bids.
 */
class InterstitialBidderAdapterFactory : BidLoader {

    override suspend fun loadBid(
        clientBidderNetwork: ClientBidderNetwork,
        bidSlot: BidSlot,
        consentConfiguration: ConsentConfiguration,
        prebidAction: PrebidAction,
    ): Either<AdapterLoadError, BidderAdapterResponse> =
        clientBidderNetwork.createInterstitialBidderAdapter(BidderConfiguration(bidSlot)).flatMap { it.getBids() }
}
