/*
 * Tests XMediatorLogger end to end through LoggersFactory. A LoggersConfiguration is turned into
 * loggers and installed with setLoggers, and every log call is filtered by category and level
 * before it is formatted and written. Local lines are read back from Robolectric's ShadowLog under
 * the tag "[XMed:<category>]". Remote lines are read from a Papertrail stub that records each
 * batch with its authorization value. The installed loggers are process-wide, so tearDown installs
 * an empty list after each test, and both output checks poll with a deadline rather than asserting
 * right after the log calls.
 */
package com.drabenex.xmediator.core.utils.logging

import com.drabenex.xmediator.core.utils.logging.config.CategoryLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.config.LocalLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration
import com.drabenex.xmediator.core.utils.logging.config.RemoteLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.config.ServerConfiguration
import com.drabenex.xmediator.core.utils.logging.service.LoggersFactory
import com.drabenex.xmediator.papertrail.PapertrailStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class XMediatorLoggerTest {

    @After
    fun tearDown() {
        // Without this reset, the loggers one test installs would keep filtering and writing with
        // its configuration in later tests.
        XMediatorLogger.setLoggers(emptyList())
    }

    @Test
    fun logcatGetsOnlyTheCategoriesAndLevelsTheServerConfigured() = runBlocking {
        // WATERFALL lets INFO and above through, and BANNER is mapped to Level.NONE, so it is
        // muted. A category absent from the map, such as OTHER, is not written either.
        val categories = CategoryLoggerConfiguration(
            mapOf(Category("WATERFALL") to Level.INFO, Category("BANNER") to Level.NONE)
        )
        val configuration = LoggersConfiguration(
            remote = null,
            local = LocalLoggerConfiguration("{level} {category}: {message}", categories, maxMessageLength = 10),
        )
        XMediatorLogger.setLoggers(LoggersFactory().create(configuration))

        var belowLevelBuilt = false
        // DEBUG is below the INFO threshold, so the lambda must not run; the flag shows that
        // messages are built lazily.
        XMediatorLogger.debug(Category("WATERFALL")) { belowLevelBuilt = true; "too verbose" }
        XMediatorLogger.info(Category("WATERFALL")) { "instance loaded after retry" }
        // The line logged through Category.constructor_impl must land under the same WATERFALL
        // tag, and the WARNING level prints as WARN in the template.
        XMediatorLogger.warning(Category.constructor_impl("WATERFALL")) { "java tag" }
        XMediatorLogger.error(Category("BANNER")) { "muted category" }
        XMediatorLogger.error(Category("OTHER")) { "unlisted category" }

        // Waits for the two expected WATERFALL lines and compares them as a set, so the order in
        // which they were written does not matter.
        val lines = waitForLogs("[XMed:WATERFALL]", 2)
        assertEquals(setOf("INFO WATERFALL: instance l", "WARN WATERFALL: java tag"), lines.toSet())
        assertTrue(ShadowLog.getLogsForTag("[XMed:BANNER]").isEmpty())
        assertTrue(ShadowLog.getLogsForTag("[XMed:OTHER]").isEmpty())
        // A filtered line never builds its message
        assertFalse(belowLevelBuilt)
    }

    @Test
    fun onlyConfiguredLoggersWithAValidEndpointAreBuilt() = runBlocking {
        val factory = LoggersFactory()
        // LoggersConfiguration.disabled yields no loggers at all.
        assertTrue(factory.create(LoggersConfiguration.disabled).isEmpty())

        // With an endpoint that is not a URL, the factory builds no remote logger, and local is
        // null, so the resulting list is empty.
        val badEndpoint = RemoteLoggerConfiguration(
            ServerConfiguration("not a url", "token"),
            "{message}",
            CategoryLoggerConfiguration(mapOf(Category("WATERFALL") to Level.DEBUG)),
            null,
        )
        assertTrue(factory.create(LoggersConfiguration(badEndpoint, null)).isEmpty())
    }

    @Test
    fun remoteLinesAreSentToPapertrailWithTheToken() = runBlocking {
        val papertrail = PapertrailStub.start()
        try {
            // Only WARN and above for WATERFALL is sent. The INFO line is below that and BANNER is
            // unlisted, so exactly one line should reach the stub.
            val remote = RemoteLoggerConfiguration(
                ServerConfiguration(papertrail.bulkEndpoint(), "secret-token"),
                "[{category}] {message}",
                CategoryLoggerConfiguration(mapOf(Category("WATERFALL") to Level.WARN)),
                null,
            )
            XMediatorLogger.setLoggers(LoggersFactory().create(LoggersConfiguration(remote, null)))

            XMediatorLogger.info(Category("WATERFALL")) { "below WARN" }
            XMediatorLogger.error(Category("WATERFALL")) { "no fill" }
            XMediatorLogger.error(Category("BANNER")) { "unlisted" }

            // Lines are sent in batches, the first one right away, then every 5 s
            val deadline = System.currentTimeMillis() + 12000
            while (papertrail.batches().isEmpty() && System.currentTimeMillis() < deadline) {
                Thread.sleep(50)
            }
            val batches = papertrail.batches()
            assertEquals(listOf("[WATERFALL] no fill"), batches.flatMap { it.lines })
            // single() also requires that the one line came in exactly one batch, and that batch
            // must carry the configured token as its authorization.
            assertEquals("secret-token", batches.single().authorization)
        } finally {
            papertrail.stop()
        }
    }

    /**
     * Polls ShadowLog every 20 ms for up to 5 s until the tag holds count entries, then waits
     * another 100 ms so that an extra, unexpected line would also be captured. Returns only the
     * message texts.
     */
    private fun waitForLogs(tag: String, count: Int): List<String> {
        val deadline = System.currentTimeMillis() + 5000
        while (ShadowLog.getLogsForTag(tag).size < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        Thread.sleep(100)
        return ShadowLog.getLogsForTag(tag).map { it.msg }
    }
}
