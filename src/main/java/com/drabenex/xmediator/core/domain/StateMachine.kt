package com.drabenex.xmediator.core.domain

/**
 * Called "**listener**" to a lambda that is called  in each state transition.
 */
private typealias Listener<Action> = (currentState: StateMachine.State<Action>, args: Any?) -> Unit

@Suppress("TooManyFunctions")
internal class StateMachine<Action>(initialState: State<Action>) {
    /**
     * Each addTransition adds a new lambda, so registering the same transition twice runs its
     * callback twice.
     */
    private val listeners = mutableSetOf<Listener<Action>>()
    var state: State<Action> = initialState

    /**
     * Defines the types of an action and a state.
     * An action represents the event in the state machine, while the state
     * represents the state of the state machine at some point or where should go in case of receiving
     * an specific action.
     */
    internal interface State<Action> {
        /**
         * Returns null unless a state overrides it for the actions it handles.
         */
        fun nextState(action: Action): State<Action>? =
            @Suppress("UNUSED_PARAMETER")
            null
    }

    /**
     * Allows to add a hook to execute into the state machine waiting for some state and action to
     * happen.
     */
    fun addTransition(state: State<Action>, event: Enum<*>?, invalidTransitionCallback: () -> Unit) {
        // The callback runs only when both the notified state and the action equal the registered
        // ones.
        listeners.add { currentState, args ->
            fireIfMatches(
                notified = state,
                notifiedAction = event,
                callback = invalidTransitionCallback,
                currentState = currentState,
                currentAction = args
            )
        }
    }

    companion object {
        /**
         * Notifies a Listener. All added listeners to the state machine are notified.
         * If the current state and action of the machine matches with the defined action and state
         * the callback hook is executed.
         */
        private fun <Action> fireIfMatches(
            notified: State<Action>,
            notifiedAction: Any?,
            callback: () -> Unit,
            currentState: State<Action>,
            currentAction: Any?
        ) {
            // Uses equals on both: a null event matches only a null action, and an enum entry
            // matches only itself.
            if (notified == currentState && notifiedAction == currentAction) {
                callback()
            }
        }

        /**
         * Iterates the live set, so adding a transition from inside a callback throws
         * ConcurrentModificationException.
         */
        fun <Action> StateMachine<Action>.notifyListeners(
            currentState: State<Action>,
            action: Any?
        ) {
            // Notifies state machine's listeners
            listeners.forEach { listener ->
                listener(currentState, action)
            }
        }
    }
}
