/*
 * Builds one StateMachine over RewardedAction that starts in ReadyTransition, and pairs rejected
 * state and action combinations with callbacks. Each state object picks its moves through
 * nextState; dispatch applies a move or, on null, notifies listeners and returns false.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.StateMachine
import com.drabenex.xmediator.core.domain.StateMachine.Companion.notifyListeners
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class RewardedStateMachine(
    notifyLoadErrorAlreadyUsed: () -> Unit,
    notifyShowErrorAlreadyUsed: () -> Unit,
    notifyShowErrorNotRequested: () -> Unit,
    notifyShowErrorLoading: () -> Unit,
) {
    val stateMachine = StateMachine(
        initialState = ReadyTransition
    )

    /**
     * Every shown state listed here returns null from nextState for the paired action, so these
     * pairs are rejections that dispatch reports. Load in later states maps to
     * notifyLoadErrorAlreadyUsed, and Show in ReadyTransition maps to notifyShowErrorNotRequested.
     */
    init {
        stateMachine.apply {
            addTransition(LoadErrorTransition, RewardedAction.Load, notifyLoadErrorAlreadyUsed)
            addTransition(ShowErrorTransition, RewardedAction.Load, notifyLoadErrorAlreadyUsed)
            // Loading again from these states is only rejected when the relaxed state machine is off
            if (!XMediatorToggles.fullscreenRelaxedStateMachineEnabled) {
                addTransition(ShowingTransition, RewardedAction.Load, notifyLoadErrorAlreadyUsed)
                addTransition(LoadingTransition, RewardedAction.Load, notifyLoadErrorAlreadyUsed)
            }
            addTransition(CompletedTransition, RewardedAction.Load, notifyLoadErrorAlreadyUsed)
            addTransition(ClosedTransition, RewardedAction.Load, notifyLoadErrorAlreadyUsed)
            addTransition(DismissTransition, RewardedAction.Load, notifyLoadErrorAlreadyUsed)
            addTransition(ErrorTransition, RewardedAction.Load, notifyLoadErrorAlreadyUsed)

            addTransition(LoadErrorTransition, RewardedAction.Show, notifyShowErrorAlreadyUsed)
            addTransition(ShowErrorTransition, RewardedAction.Show, notifyShowErrorAlreadyUsed)
            addTransition(CompletedTransition, RewardedAction.Show, notifyShowErrorAlreadyUsed)
            addTransition(ClosedTransition, RewardedAction.Show, notifyShowErrorAlreadyUsed)
            addTransition(ErrorTransition, RewardedAction.Show, notifyShowErrorAlreadyUsed)
            addTransition(DismissTransition, RewardedAction.Show, notifyShowErrorAlreadyUsed)
            addTransition(ReadyTransition, RewardedAction.Show, notifyShowErrorNotRequested)
            addTransition(ShowTransition, RewardedAction.Show, notifyShowErrorLoading)
        }
    }
}

/**
 * Moves to the state that follows the action; when there is none, the hooks hear of the rejected
 * action and false is returned.
 */
internal fun StateMachine<RewardedAction>.dispatch(action: RewardedAction): Boolean {
    // Example: in ReadyTransition, Show gives null, so the state stays put, listeners get
    // ReadyTransition and Show, and false is returned.
    val next = state.nextState(action)
    if (next == null) {
        notifyListeners(state, action)
        return false
    }
    state = next
    return true
}
