/*
 * Wraps a StateMachine of BannerAction that starts at LoadTransition. While the banner is in
 * LoadingState, it reports a rejected Load through the supplied callback.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.StateMachine

class BannerStateMachine(notifyLoadErrorAlreadyUsed: (String) -> Unit) {
    internal val machine = StateMachine<BannerAction>(initialState = LoadTransition)

    init {
        machine.addTransition(LoadingState, BannerAction.Load) {
            notifyLoadErrorAlreadyUsed("Cannot perform load. Banner is already loading.")
        }
    }

}
