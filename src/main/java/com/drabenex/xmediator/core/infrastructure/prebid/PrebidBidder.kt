/*
 * Gives the server bid provider for banner slots: the network's banner server bidder, with no size
 * or slot involved.
 */
package com.drabenex.xmediator.core.infrastructure.prebid

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.ServerBidderProvider
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork

/**
 * Banner slots: the network's banner server bidder.
 */
class PrebidBidder : ServerBidderProvider {

    /**
     * The network's Either is returned as it is: a server bidder, or the network's
     * AdapterLoadError.
     */
    override fun provideServerBidder(serverBidderNetwork: ServerBidderNetwork): Either<AdapterLoadError, ServerBidderAdapter> =
        serverBidderNetwork.createBannerServerBidderAdapter()
}
