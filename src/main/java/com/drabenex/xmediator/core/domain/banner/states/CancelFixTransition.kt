/*
 * Cancel in ShowTransition leads to this state. From here, Show or either passImpressions action
 * goes back to ShowTransition, and Load goes to LoadingState.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.StateMachine
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal object CancelFixTransition : StateMachine.State<BannerAction> {
    override fun nextState(action: BannerAction): StateMachine.State<BannerAction>? {
        return when (action) {
            BannerAction.Cancel -> {
                if (XMediatorToggles.bannerRequestCancellingFixEnabled) {
                    //with the cancelling fix enabled, a repeated cancel yields no transition
                    null
                } else {
                    // With the toggle off, a repeated Cancel keeps the machine in this same state
                    // instead of rejecting it.
                    CancelFixTransition
                }
            }
            BannerAction.Load -> LoadingState
            BannerAction.passImpressions -> ShowTransition
            BannerAction.passImpressionsCancelFix -> ShowTransition
            BannerAction.Show -> ShowTransition
        }
    }
}
