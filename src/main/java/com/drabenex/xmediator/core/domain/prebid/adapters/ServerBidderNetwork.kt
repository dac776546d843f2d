package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * Represents a (server) Mediation Network that can create server bidder adapters.
 */
interface ServerBidderNetwork : InitializableNetwork {

    /**
     * Unlike the client side, these factories are plain calls, not suspending. A network that
     * doesn't override one returns UnsupportedType.
     */
    fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        Either.Error(AdapterLoadError.UnsupportedType)

    fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        Either.Error(AdapterLoadError.UnsupportedType)

    fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        Either.Error(AdapterLoadError.UnsupportedType)
}
