package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.StateMachine

//Show is no longer possible, possible transitions are: Cancel Load
object ShowTransition: StateMachine.State {
    /**
     * Only Cancel and Load lead anywhere from here.
     */
    override fun nextState(action: Any): StateMachine.State? {
        return when (action as BannerAction) {
            // Cancel after a show goes to CancelFixTransition, whose non-Load exits lead back to
            // ShowTransition.
            BannerAction.Cancel -> CancelFixTransition
            BannerAction.Load -> LoadingState
            BannerAction.passImpressions -> null
            BannerAction.passImpressionsCancelFix -> null
            BannerAction.Show -> null
        }
    }
}
