/*
 * State reached from ShowTransition on DoShow: Show moves on to LoadingTransition and AdClosed to
 * ErrorTransition; Load and other actions get null.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.StateMachine

internal object ShowingTransition : StateMachine.State<RewardedAction> {

    override fun nextState(action: RewardedAction): StateMachine.State<RewardedAction>? =
        when (action) {
            RewardedAction.Show -> LoadingTransition
            RewardedAction.AdClosed -> ErrorTransition
            else -> null
        }
}
