/*
 * Sends one waterfall request for a WaterfallLoader and times it. The request is built from the
 * loader's adRequest with the prebid result and custom params, then loaded through the loader's
 * repository. The elapsed time is reported before the response is turned into a LoadFailure or a
 * LoadableResult.
 */
package com.drabenex.xmediator.core.domain.adprovider.waterfall

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.prebid.entities.PrebidBid
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Phase

internal class WaterfallRequestCoroutine(
    private val loader: WaterfallLoader,
    private val prebidResult: PrebidBid,
    private val customParams: Map<String, Any?>?,
    private val loadResult: LoadResult2,
    private val resultHandler: Phase,
) {
    suspend fun run(): Either<LoadFailure, LoadableResult> {
        val request = loader.adRequest.buildRequest(
            loadResult,
            resultHandler,
            prebidResult,
            loader.requestContext,
            customParams,
        )
        val startTime = loader.timeProvider.now()
        val response =
            loader.waterfallRepository.load(request)
        // Reported for both success and error responses, as the difference of two clock readings;
        // for example, readings of 1000 and 1250 report 250.
        loader.durationReporter.report(loader.timeProvider.now() - startTime)

        return when (response) {
            is Either.Error -> error(LoadFailure.RequestError(response.error))
            is Either.Success -> success(response.value)
        }
    }
}
