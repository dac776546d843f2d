/*
 * Drives the machine from BannerStateMachine through send, then checks which events it accepts.
 * Only a Load during loading calls the rejection lambda; other rejected events pass silently. The
 * last test checks that a repeated Cancel depends on a global toggle.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.utils.XMediatorToggles
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class BannerStateMachineTest {

    /**
     * The lambda given to BannerStateMachine adds one string here for each rejection it reports.
     */
    private val rejected = mutableListOf<String>()
    private val machine = BannerStateMachine { rejected += it }.machine

    /** Moves like Banner does: the next state, or the rejection hook. */
    private fun send(event: BannerState): Boolean {
        val next = machine.state.transition(event)
        if (next != null) machine.state = next else machine.onInvalidTransition(machine.state, event)
        return next != null
    }

    @After
    fun resetToggles() = XMediatorToggles.update(emptySet())

    @Test
    fun loadWhileLoadingIsRejectedAndReportedOthersSilently() {
        // Fill before any Load is rejected, yet onInvalidTransition reports nothing for it.
        assertEquals(false, send(BannerState.Fill))
        assertEquals(emptyList<String>(), rejected)

        assertEquals(true, send(BannerState.Load))
        // A second Load while loading is the rejection that gets reported.
        assertEquals(false, send(BannerState.Load))
        assertEquals(1, rejected.size)

        assertEquals(true, send(BannerState.Fill))
        assertSame(ShowTransition, machine.state)
        // autoload after a fill, failure, retry
        assertEquals(true, send(BannerState.Load))
        assertEquals(true, send(BannerState.NoFill))
        assertEquals(true, send(BannerState.Load))
        assertEquals(1, rejected.size)
    }

    @Test
    fun destroyIsAcceptedOnceAndEndsTheMachine() {
        assertEquals(true, send(BannerState.Load))
        assertEquals(true, send(BannerState.Destroy))
        // After Destroy every event is rejected, Destroy included.
        assertEquals(false, send(BannerState.Destroy))
        assertEquals(false, send(BannerState.Load))
        assertEquals(false, send(BannerState.Fill))
    }

    @Test
    fun repeatedCancelFollowsTheCancellingFixToggle() {
        send(BannerState.Load)
        send(BannerState.RequestFailed)
        // Without the toggle, a Cancel from CancelTransition stays in CancelTransition. With the
        // toggle set, both cancel states return null, which rejects a repeated Cancel.
        assertSame(CancelTransition, CancelTransition.nextState(BannerAction.Cancel))

        XMediatorToggles.update(setOf("banner_request_cancelling_fix"))
        assertNull(CancelTransition.nextState(BannerAction.Cancel))
        assertNull(CancelFixTransition.nextState(BannerAction.Cancel))
    }
}
