/*
 * Defines a server-side bidder adapter, which supplies the parameters a bid is made with on the
 * server rather than a priced bid.
 */
package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse

interface ServerBidderAdapter {

    /**
     * Returns the server bidding params.
     */
    suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse>
}
