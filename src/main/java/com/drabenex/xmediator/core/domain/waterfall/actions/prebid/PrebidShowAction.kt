/*
 * Runs one concurrent request per server-bidding partner: it initializes the partner's network,
 * requires a ServerBidderNetwork, gets the adapter from the provider and asks it for server
 * params, all within the timeout. Successes become Bids holding only the partner name and params.
 * Unlike client bidding, there is no placement filter, no consent read and no result list.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.ServerBidderProvider
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.PrebidBid
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.domain.context.ActivityProvider
import java.lang.ref.WeakReference
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Server bidding: every server-bidding partner gives, through the server bidder of the ad format,
 * the params (e.g. a buyer token) the back end bids with. Such a bid has no price on the device,
 * so it gives no result; a partner that fails or is late is left out.
 */
class PrebidShowAction internal constructor(
    private val mediationProvider: CachingMediationNetworkWrapperProvider,
    private val time: TimeProvider,
    private val application: Application,
    private val activityRef: WeakReference<Activity>,
    private val auctionId: String,
    private val serverBidderProvider: ServerBidderProvider,
    private val activityProvider: ActivityProvider,
) : PrebidAction {

    override suspend fun execute(partners: List<Partner>, timeoutMillis: Long): PrebidBid = coroutineScope {
        // Example: four partners, two of them server bidding and one of those late, give one Bid.
        // Client-bidding partners are never asked here.
        val bids = partners
            .filter { it.mode == PartnerMode.SERVER_BIDDING }
            .map { partner -> async { bid(partner, timeoutMillis) } }
            .awaitAll()
            .filterNotNull()
        // The results list is always empty for this step.
        PrebidBid(bids, emptyList())
    }

    private suspend fun bid(partner: Partner, timeoutMillis: Long): PrebidBid.Bid? {
        val start = time.now()
        // The timeout covers initialization, the provider lookup and getServerParams. An error
        // from serverBidder stops the chain before getServerParams.
        val response = withTimeoutOrNull(timeoutMillis) {
            mediationProvider.initializedNetwork(partner, application, activityRef, activityProvider).flatMap { network ->
                if (network is ServerBidderNetwork) {
                    serverBidder(network).flatMap { it.getServerParams() }
                } else {
                    Either.Error(AdapterLoadError.UnsupportedType)
                }
            }
        } ?: Either.Error(AdapterLoadError.Timeout)
        // The elapsed time is only logged; unlike client bidding, it is not returned.
        XMediatorLogger.debug(prebidCategory) {
            "[$auctionId] server bid of ${partner.name} in ${time.now() - start} ms: $response"
        }
        // Any error, including Timeout and UnsupportedType, becomes null. A success carries no
        // price, bid type or notify params, and an empty adapterParams map.
        return (response as? Either.Success)?.let { PrebidBid.Bid(partner.name, null, null, it.value.params, null, emptyMap()) }
    }

    /**
     * The provider is a Java interface with a raw Either.
     */
    private fun serverBidder(network: ServerBidderNetwork): Either<AdapterLoadError, ServerBidderAdapter> =
        when (val provided = serverBidderProvider.provideServerBidder(network)) {
            is Either.Error -> Either.Error(provided.error as AdapterLoadError)
            is Either.Success -> Either.Success(provided.value as ServerBidderAdapter)
        }
}
