/*
 * Lets a client network build bidder adapters for each ad format. Each factory answers
 * AdapterLoadError.UnsupportedType unless the network overrides it, so a network implements only
 * the formats it bids on.
 */
package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration

/**
 * Represents a (client) Mediation Network that creates bidder adapters.
 */
interface ClientBidderNetwork : InitializableNetwork {

    /**
     * Only the banner factory takes a BannerBidderConfiguration. Interstitial and video take the
     * plain BidderConfiguration.
     */
    suspend fun createBannerBidderAdapter(
        configuration: BannerBidderConfiguration,
    ): Either<AdapterLoadError, BidderAdapter> = Either.Error(AdapterLoadError.UnsupportedType)

    suspend fun createInterstitialBidderAdapter(
        configuration: BidderConfiguration,
    ): Either<AdapterLoadError, BidderAdapter> = Either.Error(AdapterLoadError.UnsupportedType)

    /**
     * Overriding none of these three makes the network unable to bid on any format.
     */
    suspend fun createVideoBidderAdapter(
        configuration: BidderConfiguration,
    ): Either<AdapterLoadError, BidderAdapter> = Either.Error(AdapterLoadError.UnsupportedType)
}
