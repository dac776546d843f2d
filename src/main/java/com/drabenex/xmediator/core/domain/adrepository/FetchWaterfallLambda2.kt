/*
 * Builds a waterfall request, fetches it from the repository, records how long the fetch took, and
 * returns either the waterfall or a load failure.
 */
package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.prebid.entities.PrebidBid
import com.drabenex.xmediator.core.domain.waterfall.entities.LifecycleInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall

internal class FetchWaterfallLambda2(
    private val repository: AdRepositoryContext,
    private val prebidRequest: PrebidBid?,
    private val customParams: Map<String, Any>?,
    private val waterfallRequest: LifecycleInfo,
) {
    suspend operator fun invoke(): Either<LoadFailure, Waterfall> {
        // The factory merges lifecycle info, the optional prebid bid, the repository's custom
        // properties and the backend params, either of which may be null.
        val request = repository.waterfallRequestFactory.create(
            lifecycleInfo = waterfallRequest,
            prebidRequest = prebidRequest,
            customProperties = repository.customProperties,
            backendParams = customParams
        )

        // Latency is measured from after the request is built until the response arrives
        val start = repository.timeProvider.currentTimeMillis()
        val response = repository.waterfallRepository.fetchWaterfall(request = request)
        // Latency is reported before the result is checked, so it is recorded for errors too; with
        // start 1000 and a response at 1250, 250 is reported. If fetchWaterfall throws, nothing is
        // reported.
        repository.statsRepository.reportLatency(latencyMillis = repository.timeProvider.currentTimeMillis() - start)

        // A repository error is wrapped as LoadFailure.RequestError, so callers see only
        // LoadFailure values.
        return when (response) {
            is Either.Error -> error(LoadFailure.RequestError(response.error))
            is Either.Success -> success(response.value)
        }
    }
}
