/*
 * State with three exits: AdClosed leads to ErrorTransition, AdDidReward to CompletedTransition
 * and AdFailedToShow to ClosedTransition; Load and any other action get null, so dispatch rejects
 * them.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.StateMachine

internal object LoadingTransition : StateMachine.State<RewardedAction> {

    override fun nextState(action: RewardedAction) =
        when (action) {
            RewardedAction.AdClosed -> ErrorTransition
            RewardedAction.AdDidReward -> CompletedTransition
            RewardedAction.AdFailedToShow -> ClosedTransition
            else -> null
        }
}
