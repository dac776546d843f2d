package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.StateMachine

/**
 * A load is under way: a fill shows the ad, a failure cancels; another Load is rejected.
 */
internal object LoadingState : StateMachine.State<BannerAction> {
    override fun nextState(action: BannerAction): StateMachine.State<BannerAction>? =
        when (action) {
            BannerAction.Show -> ShowTransition
            BannerAction.Cancel -> CancelTransition
            else -> null
        }
}

/**
 * The banner was destroyed: every action is rejected.
 */
internal object DestroyedState : StateMachine.State<BannerAction>
