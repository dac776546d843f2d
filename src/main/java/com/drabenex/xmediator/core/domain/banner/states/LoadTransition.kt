/*
 * Initial state of BannerStateMachine. Only Load, which moves to LoadingState, and Cancel, which
 * moves to CancelTransition, cause a transition; show and impression actions are ignored.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.StateMachine

internal object LoadTransition : StateMachine.State<BannerAction> {
    override fun nextState(action: BannerAction): StateMachine.State<BannerAction>? {
        // null means no transition.
        return when (action) {
            BannerAction.Cancel -> CancelTransition
            BannerAction.Load -> LoadingState
            BannerAction.passImpressions -> null
            BannerAction.passImpressionsCancelFix -> null
            BannerAction.Show -> null
        }
    }
}
