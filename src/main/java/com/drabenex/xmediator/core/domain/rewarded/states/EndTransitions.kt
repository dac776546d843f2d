package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.StateMachine

/**
 * The ends of a fullscreen ad's life: no action leads anywhere from them, so a later Load or Show
 * is rejected (and reported through the hooks of RewardedStateMachine).
 */
internal object LoadErrorTransition : StateMachine.State<RewardedAction>

internal object ShowErrorTransition : StateMachine.State<RewardedAction>

internal object ClosedTransition : StateMachine.State<RewardedAction>

internal object DismissTransition : StateMachine.State<RewardedAction>

internal object ErrorTransition : StateMachine.State<RewardedAction>
