/*
 * Initial state of RewardedStateMachine: Load moves to ShowTransition and AdClosed to
 * ErrorTransition; Show and every other action get null, so dispatch rejects them.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.StateMachine

internal object ReadyTransition : StateMachine.State<RewardedAction> {

    override fun nextState(action: RewardedAction) =
        when (action) {
            RewardedAction.Load -> ShowTransition
            RewardedAction.AdClosed -> ErrorTransition
            else -> null
        }
}
