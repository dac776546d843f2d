/*
 * Gives the server bid provider for interstitial slots: the network's interstitial server bidder.
 * The network's result, a bidder or an AdapterLoadError, is returned unchanged.
 */
package com.drabenex.xmediator.core.infrastructure.prebid

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.ServerBidderProvider
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork

/**
 * Interstitial slots: the network's interstitial server bidder.
 */
class InterstitialServerBidderAdapterFactory : ServerBidderProvider {

    /**
     * No slot, consent or size is passed; the choice rests only on the network's interstitial
     * creation method.
     */
    override fun provideServerBidder(serverBidderNetwork: ServerBidderNetwork): Either<AdapterLoadError, ServerBidderAdapter> =
        serverBidderNetwork.createInterstitialServerBidderAdapter()
}
