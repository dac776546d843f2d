/*
 * Runs one concurrent bid per client-bidding partner that has a slot for the placement. Each bid
 * initializes the partner's network, requires a ClientBidderNetwork and asks the bid loader, all
 * within the timeout. Each bid returns an optional Bid and a PrebidResult; execute keeps the bids
 * that exist and every result. Consent is read once per execute and shared by all bids.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.PrebidResult
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.consent.ConsentRepository
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.domain.prebid.BidLoader
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.PrebidBid
import com.drabenex.xmediator.core.infrastructure.dto.SlotDto
import com.drabenex.xmediator.core.infrastructure.providers.ConsentStatusProvider
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.Gson
import com.weldedor.android.xmediator.core.domain.context.ActivityProvider
import java.lang.ref.WeakReference
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Client bidding: every client-bidding partner whose bid_config names the placement is asked,
 * through the bid loader of the ad format, for a bid on that slot. Each bidder gives a result;
 * a bid only when it succeeded in time.
 */
class PrebidFetchAction internal constructor(
    private val placementId: String,
    private val mediationProvider: CachingMediationNetworkWrapperProvider,
    private val bidLoader: BidLoader,
    consentRepository: ConsentRepository,
    private val time: TimeProvider,
    private val application: Application,
    private val activityRef: WeakReference<Activity>,
    private val auctionId: String,
    private val activityProvider: ActivityProvider,
) : PrebidAction {

    private val consentStatusProvider = ConsentStatusProvider(consentRepository)

    override suspend fun execute(partners: List<Partner>, timeoutMillis: Long): PrebidBid = coroutineScope {
        // Read once before any bidder starts, so every partner bids under the same consent.
        val consent = consentStatusProvider.getConsentConfiguration()
        // Example: partners [server bidder, client bidder without this placement in bid_config,
        // client bidder with it] start one bid. A partner with no bid_config is skipped too.
        val outcomes = partners
            .filter { it.mode == PartnerMode.CLIENT_BIDDING }
            .mapNotNull { partner -> partner.slotFor(placementId)?.let { partner to it } }
            .map { (partner, slot) -> async { bid(partner, slot, consent, timeoutMillis) } }
            .awaitAll()
        // Example: two bidders, one succeeding and one timing out, give one Bid but two results,
        // the second a FailureResult.
        PrebidBid(outcomes.mapNotNull { it.first }, outcomes.map { it.second })
    }

    private suspend fun bid(
        partner: Partner,
        slot: BidSlot,
        consent: ConsentConfiguration,
        timeoutMillis: Long,
    ): Pair<PrebidBid.Bid?, PrebidResult> {
        val start = time.now()
        // The timeout covers network initialization and the bid together. A network that is not a
        // ClientBidderNetwork fails with UnsupportedType, and running out of time fails with
        // Timeout.
        val response = withTimeoutOrNull(timeoutMillis) {
            mediationProvider.initializedNetwork(partner, application, activityRef, activityProvider).flatMap { network ->
                if (network is ClientBidderNetwork) {
                    bidLoader.loadBid(network, slot, consent, this@PrebidFetchAction)
                } else {
                    Either.Error(AdapterLoadError.UnsupportedType)
                }
            }
        } ?: Either.Error(AdapterLoadError.Timeout)
        // Latency is measured for failures too, and goes into either result.
        val latency = (time.now() - start).milliseconds
        XMediatorLogger.debug(prebidCategory) { "[$auctionId] client bid of ${partner.name} on $placementId: $response" }
        return when (response) {
            is Either.Error -> null to PrebidResult.FailureResult(
                partner.name, slot.bidID, latency, emptyMap(), response.error.toInstanceError()
            )
            is Either.Success -> with(response.value) {
                // The server learns which bid slot and instance the price is for; what the
                // network needs to show the ad stays on the device.
                val params = buildMap<String, Any> {
                    put("bid_id", slot.bidID)
                    // instance_id is sent only when the slot names one.
                    slot.instanceId?.let { put("instance_id", it) }
                }
                // ecpm and notifyParams go into both the bid and the result; bidType, the params
                // map and adapterParams go only into the bid.
                PrebidBid.Bid(partner.name, ecpm, bidType, params, notifyParams, adapterParams) to
                    PrebidResult.SuccessResult(partner.name, slot.bidID, latency, notifyParams, ecpm)
            }
        }
    }

    /**
     * A partner's bid_config holds, per placement id, the slot it bids on.
     */
    private fun Partner.slotFor(placementId: String): BidSlot? =
        bidConfig?.get(placementId)?.let { gson.fromJson(gson.toJsonTree(it), SlotDto::class.java).toBidSlot() }

    private companion object {
        /**
         * slotFor uses this shared Gson to turn the raw bid_config value into a JSON tree and read
         * it back as SlotDto. A placement absent from bid_config gives null.
         */
        val gson = Gson()
    }
}
