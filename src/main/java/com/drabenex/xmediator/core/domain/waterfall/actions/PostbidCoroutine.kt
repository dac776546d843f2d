/*
 * Resolves the postbid stage of a waterfall. When invoked, it reads the request's next phase and
 * passes it, with the earlier load result and adapter state, to the owner's resolvePostbidResult.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import kotlinx.coroutines.CoroutineScope

internal class PostbidCoroutine(
    val owner: WaterfallLoaderImpl,
    val result: LoadResult,
    val request: Waterfall,
    val state: AdapterState,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val nextPhase = request.nextPhase
        owner.resolvePostbidResult(result, nextPhase, state)
    }
}
