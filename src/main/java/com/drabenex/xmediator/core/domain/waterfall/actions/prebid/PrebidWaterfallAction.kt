/*
 * Runs one prebid auction by driving a client-bid fetch step and a server-bidder step, both built
 * at construction from the same providers, activity and auction id. Each execute call reads the
 * session's partners and timeout, runs both steps concurrently and merges their output into one
 * PrebidBid.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.consent.ConsentRepository
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.prebid.BidLoader
import com.drabenex.xmediator.core.domain.prebid.ServerBidderProvider
import com.drabenex.xmediator.core.domain.prebid.entities.PrebidBid
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepository
import com.weldedor.android.xmediator.core.domain.context.ActivityProvider
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class PrebidWaterfallAction(
    val placementId: String,
    val bidLoader: BidLoader,
    serverBidderProvider: ServerBidderProvider,
    mediationProvider: CachingMediationNetworkWrapperProvider,
    consentRepository: ConsentRepository,
    val timeProvider: TimeProvider,
    application: Application,
    activityRef: WeakReference<Activity>,
    val auctionId: String,
    activityProvider: ActivityProvider,
) {
    /**
     * The shared session params object; partners and timeout are read from it on every execute, so
     * a session update reaches the next auction.
     */
    val sessionParamsRepository: SessionParamsRepository = SessionParamsRepository

    val fetchAction = PrebidFetchAction(
        placementId, mediationProvider, bidLoader, consentRepository, timeProvider,
        application, activityRef, auctionId, activityProvider
    )
    val showAction = PrebidShowAction(
        mediationProvider, timeProvider, application, activityRef, auctionId,
        serverBidderProvider, activityProvider
    )

    /**
     * Both steps run at once in the given scope over the session's partners, each bidder within
     * the auction timeout (none when the session gives none); client bids come first.
     */
    suspend fun execute(scope: CoroutineScope): PrebidBid {
        val partners = sessionParamsRepository.partners
        // A timeout of zero or below means no limit: 0 becomes Long.MAX_VALUE, while 3000 stays
        // 3000.
        val timeout = sessionParamsRepository.defaultParams.timeout.takeIf { it > 0 } ?: Long.MAX_VALUE
        val client = scope.async { fetchAction.execute(partners, timeout) }
        val server = scope.async { showAction.execute(partners, timeout) }
        // Both steps are already running, so awaiting the client first fixes only the merge order,
        // not the timing.
        val fetched = client.await()
        val shown = server.await()
        // Client bids and results come before the server's: 2 client bids and 1 server bid give 3,
        // the client's two first.
        return PrebidBid(fetched.bids + shown.bids, fetched.results + shown.results)
    }

    /**
     * coroutineScope makes both steps children of this call: it returns once both finish, and a
     * failure in one cancels the other.
     */
    suspend fun getBids(): PrebidBid = coroutineScope { execute(this) }

    /** True when the prebid got a bid. */
    suspend fun execute(): Boolean? = getBids().bids.isNotEmpty()
}
