package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.StateMachine

object LoadTransition : StateMachine.State {
    override fun nextState(action: Any): StateMachine.State? {
        // Any action that is not a BannerAction throws here; null means no transition.
        return when (action as BannerAction) {
            BannerAction.Cancel -> CancelTransition
            BannerAction.Load -> LoadingState
            BannerAction.passImpressions -> null
            BannerAction.passImpressionsCancelFix -> null
            BannerAction.Show -> null
        }
    }
}
