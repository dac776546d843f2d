package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.map
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.prebid.entities.PrebidBid
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.LifecycleInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdRequest2
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Phase
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.utils.CoroutineDispatchers

/**
 * Fetches the waterfall of a placement from the back end (callers run it on the IO dispatcher):
 * the first request of a load (for a lifecycle), or the request of a next phase (after a load
 * result). A failed fetch becomes a RequestError. The bodies of FetchWaterfallLambda2 and
 * FetchWaterfallLambda in one place.
 */
internal class FetchWaterfall(
    private val placementId: String,
    private val adType: AdType,
    private val requestFactory: AdRequest2,
    private val waterfallRepository: WaterfallRepository,
    private val dispatchers: CoroutineDispatchers,
) {

    suspend operator fun invoke(
        prebidBid: PrebidBid,
        stats: Map<String, Any>,
        lifecycleInfo: LifecycleInfo,
        customProperties: CustomProperties,
    ): Either<LoadFailure, Waterfall> {
        val request = requestFactory.create(
            lifecycleInfo = lifecycleInfo,
            prebidRequest = prebidBid,
            customProperties = customProperties,
            backendParams = stats,
        )
        return toLoadFailure(waterfallRepository.fetchWaterfall(request = request)).map { it.withClientBids(prebidBid) }
    }

    suspend operator fun invoke(
        prebidBid: PrebidBid,
        stats: Map<String, Any>,
        loadResult: LoadResult2,
        phase: Phase,
        customProperties: CustomProperties,
    ): Either<LoadFailure, Waterfall> {
        val request = requestFactory.create(loadResult, phase, prebidBid, customProperties, stats)
        return toLoadFailure(waterfallRepository.fetch(request)).map { it.withClientBids(prebidBid) }
    }

    /**
     * A client-bidding instance is shown with the ad its network loaded while bidding: the bid
     * made for that instance (by instance id, else by network) adds its adapter params.
     */
    private fun Waterfall.withClientBids(prebidBid: PrebidBid): Waterfall = copy(
        instances = ArrayList(instances.map { instance ->
            val bid = prebidBid.bids.firstOrNull { it.params["instance_id"] == instance.id }
                ?: prebidBid.bids.firstOrNull { it.network == instance.name && it.params["instance_id"] == null }
            if (instance.partnerMode != PartnerMode.CLIENT_BIDDING || bid == null) instance
            else instance.copy(settings = instance.settings + bid.adapterParams)
        })
    )

    private fun toLoadFailure(response: Either<HttpError, Waterfall>): Either<LoadFailure, Waterfall> =
        when (response) {
            is Either.Error -> error(LoadFailure.RequestError(response.error))
            is Either.Success -> success(response.value)
        }

    override fun toString(): String = "FetchWaterfall($placementId, $adType)"
}
