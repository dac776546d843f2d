/*
 * Cancel in LoadTransition leads to this state. Unlike CancelFixTransition, either passImpressions
 * action leads back to LoadTransition, while Show goes to ShowTransition and Load goes to
 * LoadingState.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.StateMachine
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal object CancelTransition : StateMachine.State<BannerAction> {
    override fun nextState(action: BannerAction): StateMachine.State<BannerAction>? {
        return when (action) {
            BannerAction.Cancel -> {
                if (XMediatorToggles.bannerRequestCancellingFixEnabled) {
                    //with the cancelling fix enabled, a repeated cancel yields no transition
                    null
                } else {
                    // With the toggle off, a repeated Cancel leaves the machine here instead of
                    // rejecting it.
                    CancelTransition
                }
            }
            BannerAction.Load -> LoadingState
            BannerAction.passImpressions -> LoadTransition
            BannerAction.passImpressionsCancelFix -> LoadTransition
            BannerAction.Show -> ShowTransition
        }
    }
}
