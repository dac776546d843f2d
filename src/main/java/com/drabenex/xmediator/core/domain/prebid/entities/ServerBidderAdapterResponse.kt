package com.drabenex.xmediator.core.domain.prebid.entities

/**
 * The parameters (e.g. a buyer token) a server bidder sends in the waterfall request.
 */
data class ServerBidderAdapterResponse(val params: Map<String, String>)
