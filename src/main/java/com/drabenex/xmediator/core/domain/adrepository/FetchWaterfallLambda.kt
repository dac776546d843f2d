/*
 * Fetches one waterfall: it builds a request from the stored parameters and the repository's
 * custom properties, times the fetch, and turns a failed response into a request failure.
 */
package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.prebid.entities.PrebidBid
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Phase
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall

internal class FetchWaterfallLambda(
    private val repository: AdRepositoryContext,
    private val prebidConfig: PrebidBid,
    private val params: Map<String, Any?>,
    private val waterfallParams: LoadResult2,
    private val requestOptions: Phase,
) {
    suspend operator fun invoke(): Either<LoadFailure, Waterfall> {
        val request = repository.waterfallRequestFactory.create(
            waterfallParams,
            requestOptions,
            prebidConfig,
            repository.customProperties,
            params,
        )

        // Both timestamps come from the repository's time provider, so the tracked duration is
        // finishedAt minus startedAt in that provider's units.
        val startedAt = repository.timeProvider.now()
        val response = repository.waterfallRepository.fetch(request)
        val finishedAt = repository.timeProvider.now()

        // The duration is recorded for both successful and failed responses.
        repository.statsRepository.trackRequestDuration(finishedAt - startedAt)

        return when (response) {
            is Either.Error -> LoadFailure.RequestError(
                response.error,
            ).error()
            is Either.Success -> response.value.success()
        }
    }
}
