/*
 * Runs one waterfall request for its owner by logging the start with the request's instances, then
 * returning what the fast-first-impression load yields.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import kotlinx.coroutines.CoroutineScope

internal class ExecuteCoroutine(
    val owner: WaterfallLoaderImpl,
    val request: Waterfall,
) {
    suspend operator fun invoke(scope: CoroutineScope): Any? {
        owner.logWaterfallStart(request, request.instances)
        return owner.loadWithFastFirstImpression(request)
    }
}
