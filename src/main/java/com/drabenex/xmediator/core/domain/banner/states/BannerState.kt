package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.StateMachine

/**
 * What happens to a banner, as the banner reports it; each event stands for a state machine
 * action (a fill shows, a no fill or failed request cancels). Destroy ends the machine.
 */
sealed class BannerState(internal val action: BannerAction?) {
    object Load : BannerState(BannerAction.Load)
    object Fill : BannerState(BannerAction.Show)
    object NoFill : BannerState(BannerAction.Cancel)
    object RequestFailed : BannerState(BannerAction.Cancel)
    object Destroy : BannerState(null)
}

/**
 * The state that follows this one on the event, or null when the event is not allowed here.
 */
internal fun StateMachine.State<BannerAction>.transition(event: BannerState): StateMachine.State<BannerAction>? {
    if (this == DestroyedState) return null
    val action = event.action ?: return DestroyedState
    return nextState(action)
}

/**
 * A rejected event is told to the hooks added with addTransition.
 */
internal fun StateMachine<BannerAction>.onInvalidTransition(state: StateMachine.State<BannerAction>, event: BannerState) {
    with(StateMachine) { notifyListeners(state, event.action) }
}
