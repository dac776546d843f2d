/*
 * Builds a RewardedStateMachine whose four error callbacks each append a tag to errors. dispatch
 * returns whether the machine accepted an action. The tests check which misuse reports which
 * error, and in what order. Failed loads and failed shows are final. With the relaxed toggle, a
 * Load while showing is rejected without a report.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.utils.XMediatorToggles
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class RewardedStateMachineTest {

    /**
     * Records the reports in order. The second test's two machines share it, so it is cleared
     * between them.
     */
    private val errors = mutableListOf<String>()

    private fun machine() = RewardedStateMachine(
        notifyLoadErrorAlreadyUsed = { errors += "load:AlreadyUsed" },
        notifyShowErrorAlreadyUsed = { errors += "show:AlreadyUsed" },
        notifyShowErrorNotRequested = { errors += "show:NotRequested" },
        notifyShowErrorLoading = { errors += "show:Loading" },
    ).stateMachine

    @After
    fun resetToggles() = XMediatorToggles.update(emptySet())

    @Test
    fun fullLifeThenEveryMisuseIsReported() {
        val machine = machine()
        // Show before any Load is reported as NotRequested.
        assertFalse(machine.dispatch(RewardedAction.Show))
        assertTrue(machine.dispatch(RewardedAction.Load))
        // Show after Load but before DoShow is reported as Loading; after DoShow the same Show is
        // accepted.
        assertFalse(machine.dispatch(RewardedAction.Show))
        assertTrue(machine.dispatch(RewardedAction.DoShow))
        assertTrue(machine.dispatch(RewardedAction.Show))
        // Load while the ad is showing is reported as AlreadyUsed.
        assertFalse(machine.dispatch(RewardedAction.Load))
        assertTrue(machine.dispatch(RewardedAction.AdDidReward))
        assertTrue(machine.dispatch(RewardedAction.AdClosed))
        // After AdClosed the machine sits in DismissTransition, where both Show and Load are
        // reported as AlreadyUsed.
        assertSame(DismissTransition, machine.state)
        assertFalse(machine.dispatch(RewardedAction.Show))
        assertFalse(machine.dispatch(RewardedAction.Load))
        assertEquals(
            listOf("show:NotRequested", "show:Loading", "load:AlreadyUsed", "show:AlreadyUsed", "load:AlreadyUsed"),
            errors
        )
    }

    @Test
    fun failedLoadAndFailedShowAreFinalAndTheRelaxedToggleSilencesLoadWhileShowing() {
        val failedLoad = machine()
        failedLoad.dispatch(RewardedAction.Load)
        // A failed waterfall is accepted and ends the machine, so the next Load is reported as
        // AlreadyUsed.
        assertTrue(failedLoad.dispatch(RewardedAction.LoadWaterfallFailed))
        assertFalse(failedLoad.dispatch(RewardedAction.Load))
        assertEquals(listOf("load:AlreadyUsed"), errors)

        errors.clear()
        XMediatorToggles.update(setOf("fullscreen_relaxed_state_machine"))
        val relaxed = machine()
        relaxed.dispatch(RewardedAction.Load)
        relaxed.dispatch(RewardedAction.DoShow)
        // With the toggle, Load during showing is rejected yet adds nothing to errors.
        assertFalse(relaxed.dispatch(RewardedAction.Load))
        assertTrue(relaxed.dispatch(RewardedAction.Show))
        assertTrue(relaxed.dispatch(RewardedAction.AdFailedToShow))
        // A failed show ends in ClosedTransition, where Show is still reported as AlreadyUsed.
        assertSame(ClosedTransition, relaxed.state)
        assertFalse(relaxed.dispatch(RewardedAction.Show))
        assertEquals(listOf("show:AlreadyUsed"), errors)
    }
}
