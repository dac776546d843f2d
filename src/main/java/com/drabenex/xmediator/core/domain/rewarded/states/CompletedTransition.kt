/*
 * State accepting only AdClosed, which leads to DismissTransition; any other action gets null, so
 * dispatch rejects it.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.StateMachine

internal object CompletedTransition : StateMachine.State<RewardedAction> {

    override fun nextState(action: RewardedAction) =
        when (action) {
            RewardedAction.AdClosed -> DismissTransition
            else -> null
        }
}
