/*
 * Gives the server bid provider for rewarded and other non-interstitial fullscreen slots: the
 * network's video server bidder. The network's result, a bidder or an AdapterLoadError, is handed
 * back unchanged.
 */
package com.drabenex.xmediator.core.infrastructure.prebid

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.ServerBidderProvider
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork

/**
 * Rewarded (and any other non-interstitial fullscreen) slots: the network's video server bidder.
 */
class DefaultServerBidderAdapterFactory : ServerBidderProvider {

    /**
     * Unlike the client bid loaders, no slot or configuration is passed here; only the network
     * decides which bidder it returns.
     */
    override fun provideServerBidder(serverBidderNetwork: ServerBidderNetwork): Either<AdapterLoadError, ServerBidderAdapter> =
        serverBidderNetwork.createVideoServerBidderAdapter()
}
