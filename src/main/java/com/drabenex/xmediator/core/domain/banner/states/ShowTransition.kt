/*
 * Show from either cancel state leads here, and so does passImpressions from CancelFixTransition.
 * Cancel from here goes to CancelFixTransition rather than CancelTransition, so a later
 * passImpressions returns here.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.StateMachine

//Show is no longer possible, possible transitions are: Cancel Load
internal object ShowTransition: StateMachine.State<BannerAction> {
    override fun nextState(action: BannerAction): StateMachine.State<BannerAction>? {
        return when (action) {
            BannerAction.Cancel -> CancelFixTransition
            BannerAction.Load -> LoadingState
            BannerAction.passImpressions -> null
            BannerAction.passImpressionsCancelFix -> null
            BannerAction.Show -> null
        }
    }
}
