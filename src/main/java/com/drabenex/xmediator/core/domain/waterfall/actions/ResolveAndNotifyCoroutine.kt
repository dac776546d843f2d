/*
 * Drives fast-first-impression resolution of a waterfall in two passes, then reports the outcome.
 * Bidded results are announced on the main dispatcher, the loadable goes to the result listener,
 * and the state either continues to postbid or goes to the result notifier.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolutionMode
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

internal class ResolveAndNotifyCoroutine(
    val owner: WaterfallLoaderImpl,
    val request: Waterfall,
    val scopeOrState: AdapterState,
    val fallbackLoadable: Loadable?,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val firstResult = owner.runFirst(request, scopeOrState)
        // With a loadable from the first pass, the second pass gets BASIC with the first result
        // and FAST with the state; without one, the modes and their arguments are swapped.
        val state = if (firstResult.loadable() != null)
            owner.runSecond(
                request,
                ResolutionMode.BASIC,
                firstResult,
                ResolutionMode.FAST,
                scopeOrState,
            )
        else
            owner.runSecond(
                request,
                ResolutionMode.FAST,
                scopeOrState,
                ResolutionMode.BASIC,
                firstResult,
            )

        // fallbackLoadable is used only when the first pass produced no loadable.
        val loadable = firstResult.loadable() ?: fallbackLoadable
        // If the scope was cancelled, it returns before any notification, so a cancelled load
        // reports nothing.
        if (!scope.isActive) return
        if (firstResult.isBidded()) {
            owner.notifierEcpmService.notifiedUpdate(owner.placementId, firstResult.bid!!.price)
            withContext(owner.dispatchers.main.value) {
                owner.notifyBidded(fallbackLoadable, firstResult.loadable())
            }
        }
        owner.resultListener?.attachLoadable(loadable, state)
        val postbid = request.nextPhase
        // Postbid runs here only when the toggle is on and the request has a next phase.
        if (XMediatorToggles.isPostbidAfterFfiEnabled() && postbid != null) {
            owner.resolvePostbidResult(state, postbid, firstResult)
        } else {
            owner.resultNotifier.onResultReady(state)
        }
    }
}
