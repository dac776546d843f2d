/*
 * Loads client-side banner bids for one banner size fixed at construction, so each size needs its
 * own instance. The adapter creation and the bid request are chained, and the first error stops
 * the chain.
 */
package com.drabenex.xmediator.core.infrastructure.prebid

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.BidLoader
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.PrebidAction

/**
 * Banner slots of one size: the network's banner bidder, asked for bids at that size.
 */
class PrebidAdUnit(private val size: Banner.Size) : BidLoader {

    /**
     * The consent configuration and prebid action are not used. The bid slot and the size,
     * converted by BannerSize.from, make the banner configuration. flatMap calls getBids only when
     * the adapter was created; otherwise it returns the creation error unchanged.
     */
    override suspend fun loadBid(
        clientBidderNetwork: ClientBidderNetwork,
        bidSlot: BidSlot,
        consentConfiguration: ConsentConfiguration,
        prebidAction: PrebidAction,
    ): Either<AdapterLoadError, BidderAdapterResponse> =
        clientBidderNetwork.createBannerBidderAdapter(BannerBidderConfiguration(bidSlot, BannerSize.from(size)))
            .flatMap { it.getBids() }
}
