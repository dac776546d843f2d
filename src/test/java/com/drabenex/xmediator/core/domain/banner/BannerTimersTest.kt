/*
 * Runs RefreshTimer and RetryTimer on one single-thread dispatcher. Every call on a timer and
 * every read of its state goes through onTimerThread, so it happens on the thread the timers run
 * on. The first test checks that a refresh fires only while the banner is shown and not paused.
 * The second checks that a paused retry waits and then runs once on resume.
 */
package com.drabenex.xmediator.core.domain.banner

import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class BannerTimersTest {

    /**
     * A single thread, so the timers' coroutines and the test's calls never run at the same time.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val dispatcher = executor.asCoroutineDispatcher()

    @After
    fun stop() = executor.shutdownNow().let { }

    /** Runs on the timer's thread, so reads see its state. */
    private fun <T> onTimerThread(block: () -> T): T = executor.submit(block).get()

    @Test
    fun refreshCountsDownOnlyWhileShownAndNotPaused() {
        val shown = MutableStateFlow(false)
        val timer = RefreshTimer(dispatcher, "refresh", "uuid", shown)
        val fired = CountDownLatch(1)
        // The shown flow starts at false, so the countdown has nothing to count yet.
        onTimerThread { timer.callback = { fired.countDown() }; timer.start(400) }

        // Not shown: 800 ms pass without a fire even though the timer was started with 400.
        assertFalse(fired.await(800, TimeUnit.MILLISECONDS))
        onTimerThread { timer.pause() }
        shown.value = true
        // Shown but paused: still no fire.
        assertFalse(fired.await(800, TimeUnit.MILLISECONDS))
        onTimerThread { timer.resume() }
        // Shown and resumed: the callback fires within 3 s, and beingShown reads true on the timer
        // thread.
        assertTrue(fired.await(3, TimeUnit.SECONDS))
        assertTrue(onTimerThread { timer.beingShown })
    }

    @Test
    fun retryWaitsWhilePausedAndRunsOnceWithTheTimeLeft() {
        val timer = RetryTimer(dispatcher, "retry", "uuid")
        val runs = CountDownLatch(2)
        // Paused 300 ms after scheduling, the block must not run during the next 2.2 s.
        onTimerThread { timer.schedule(2) { runs.countDown() } }
        Thread.sleep(300)
        onTimerThread { timer.pause() }
        Thread.sleep(2200)
        assertEquals(2L, runs.count)
        onTimerThread { timer.resume() }
        val until = System.currentTimeMillis() + 5_000
        // Polls for up to 5 s until the resumed retry has run once.
        while (runs.count > 1 && System.currentTimeMillis() < until) Thread.sleep(10)
        assertEquals(1L, runs.count)
        // A second resume with nothing pending must not run the block again.
        onTimerThread { timer.resume() }
        assertFalse(runs.await(600, TimeUnit.MILLISECONDS))
    }
}
