package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.StateMachine
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class RewardedStateMachine(
    notifyLoadErrorAlreadyUsed: () -> Unit,
    notifyShowErrorAlreadyUsed: () -> Unit,
    notifyShowErrorNotRequested: () -> Unit,
    notifyShowErrorLoading: () -> Unit,
) {
    /**
     * Every instance starts in ReadyTransition, before any Load.
     */
    val stateMachine = StateMachine(
        initialState = ReadyTransition
    )

    /**
     * Each call registers a callback for a state and action pair, so a misuse is reported through
     * the matching notifier.
     */
    init {
        stateMachine.apply {
            addTransitions(LoadErrorTransition, RewardedAction.Load, notifyLoadErrorAlreadyUsed)
            addTransitions(ShowErrorTransition, RewardedAction.Load, notifyLoadErrorAlreadyUsed)
            // Loading again from these states is only rejected when the relaxed state machine is off
            if (!XMediatorToggles.fullscreenRelaxedStateMachineEnabled) {
                addTransitions(ShowingTransition, RewardedAction.Load, notifyLoadErrorAlreadyUsed)
                addTransitions(LoadingTransition, RewardedAction.Load, notifyLoadErrorAlreadyUsed)
            }
            addTransitions(CompletedTransition, RewardedAction.Load, notifyLoadErrorAlreadyUsed)
            addTransitions(ClosedTransition, RewardedAction.Load, notifyLoadErrorAlreadyUsed)
            addTransitions(DismissTransition, RewardedAction.Load, notifyLoadErrorAlreadyUsed)
            addTransitions(ErrorTransition, RewardedAction.Load, notifyLoadErrorAlreadyUsed)

            addTransitions(LoadErrorTransition, RewardedAction.Show, notifyShowErrorAlreadyUsed)
            addTransitions(ShowErrorTransition, RewardedAction.Show, notifyShowErrorAlreadyUsed)
            addTransitions(CompletedTransition, RewardedAction.Show, notifyShowErrorAlreadyUsed)
            addTransitions(ClosedTransition, RewardedAction.Show, notifyShowErrorAlreadyUsed)
            addTransitions(ErrorTransition, RewardedAction.Show, notifyShowErrorAlreadyUsed)
            addTransitions(DismissTransition, RewardedAction.Show, notifyShowErrorAlreadyUsed)
            // Show before any Load reports that nothing was requested.
            addTransitions(ReadyTransition, RewardedAction.Show, notifyShowErrorNotRequested)
            // ShowTransition is the state right after Load, so Show here means loading is still
            // under way.
            addTransitions(ShowTransition, RewardedAction.Show, notifyShowErrorLoading)
        }
    }
}
