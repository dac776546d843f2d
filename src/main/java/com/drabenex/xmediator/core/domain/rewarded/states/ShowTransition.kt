/*
 * State reached from ReadyTransition on Load: DoShow leads to ShowingTransition, each waterfall
 * failure to its own error state and AdClosed to ErrorTransition; Show gets null, which is paired
 * with notifyShowErrorLoading.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.StateMachine

internal object ShowTransition : StateMachine.State<RewardedAction> {

    override fun nextState(action: RewardedAction) =
        when (action) {
            RewardedAction.AdClosed -> ErrorTransition
            RewardedAction.DoShow -> ShowingTransition
            RewardedAction.ShowWaterfallFailed -> ShowErrorTransition
            RewardedAction.LoadWaterfallFailed -> LoadErrorTransition
            else -> null
        }
}
