/*
 * Checks that RetryBackoff built from Retry(1000L, 3, 2) asks for no wait before any attempt, then
 * for a wait that doubles with each update and stops at a cap.
 */
package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.Retry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RetryBackoffTest {

    /**
     * Time passes between the update and the read, so a remaining wait up to 900 ms below the
     * expected value passes; an expected 1000 accepts 100..1000.
     */
    private fun assertAbout(expected: Long, actual: Long) =
        assertTrue("$actual not about $expected", actual in (expected - 900)..expected)

    @Test
    fun noWaitBeforeAnyAttemptThenGrowsByBaseUpToTheLimit() {
        val backoff = RetryBackoff(Retry(1000L, 3, 2))
        assertEquals(0L, backoff.remainingMillis())

        backoff.updateBackoff()
        assertAbout(1000, backoff.remainingMillis())
        backoff.updateBackoff()
        assertAbout(2000, backoff.remainingMillis())
        backoff.updateBackoff()
        backoff.updateBackoff()
        // Four updates give 1000, 2000, 4000, then 8000 (1000·2³). The fifth update stays at 8000,
        // so the wait stops growing there.
        assertAbout(8000, backoff.remainingMillis())
        backoff.updateBackoff()
        assertAbout(8000, backoff.remainingMillis())
    }
}
