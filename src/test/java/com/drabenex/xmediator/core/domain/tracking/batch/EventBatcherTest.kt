/*
 * Exercises EventBatcher end to end. Each test starts a local XMediatorBackend, points a Retrofit
 * EventsApi at it, and wraps that in ApiBatchEventsRepository, which goes to the batcher with a
 * BatchNotifierConfiguration. Events enter through handle, and the tests watch what reaches the
 * xmediator/events path. They poll because a send may finish after handle has returned. Together
 * they cover which MatchType triggers a send, the maxSize limit including carried-over events,
 * banner triggers held back when ignoreBanTriggers is set, and the idle timer with a resend after
 * a failed request.
 */
package com.drabenex.xmediator.core.domain.tracking.batch

import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.segmentation.stats.NoOpStatsTracker
import com.drabenex.xmediator.core.domain.segmentation.stats.StatsTracker
import com.drabenex.xmediator.core.domain.tracking.BatchNotifierConfiguration
import com.drabenex.xmediator.core.domain.tracking.MatchType
import com.drabenex.xmediator.core.domain.tracking.notificationPayload
import com.drabenex.xmediator.core.domain.tracking.testAppDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.infrastructure.api.EventsApi
import com.drabenex.xmediator.core.infrastructure.repositories.ApiBatchEventsRepository
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.stub.XMediatorBackend
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * EventBatcher sending through ApiBatchEventsRepository and EventsApi to the stand-in back end.
 */
@RunWith(RobolectricTestRunner::class)
class EventBatcherTest {

    private lateinit var backend: XMediatorBackend
    private lateinit var repository: ApiBatchEventsRepository

    /**
     * A new backend per test keeps the received lists empty when each test starts, which the
     * zero-count checks rely on.
     */
    @Before
    fun startBackend() {
        backend = XMediatorBackend.start()
        val api = Retrofit.Builder()
            .baseUrl(backend.baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(EventsApi::class.java)
        repository = ApiBatchEventsRepository(api)
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * Defaults: only Impression triggers a send, at most 10 events go in a batch, the idle limit
     * is 60 seconds, banner triggers are not ignored, and no stats are tracked. Each test
     * overrides just the setting it is about.
     */
    private fun batcher(
        triggers: List<MatchType> = listOf(MatchType.Impression),
        maxSize: Int = 10,
        maxIdleMillis: Long = 60_000,
        ignoreBanTriggers: Boolean = false,
        stats: StatsTracker = NoOpStatsTracker(),
    ) = EventBatcher(
        BatchNotifierConfiguration(triggers, maxSize, maxIdleMillis, ignoreBanTriggers),
        repository,
        BatchRequestFactory(testAppDetails),
        CoroutineDispatchers(),
        stats,
    )

    /**
     * Polls every 20 ms until at least count requests have reached the events path or the timeout
     * passes, then returns every request body received so far as JSON. It does not fail by itself
     * on timeout, so the callers' size assertions are what catch a missing batch.
     */
    private fun sentBatches(count: Int, timeoutMillis: Long = 5_000): List<JsonObject> {
        val until = System.currentTimeMillis() + timeoutMillis
        while (backend.received("xmediator/events").size < count && System.currentTimeMillis() < until) {
            Thread.sleep(20)
        }
        return backend.received("xmediator/events").map { it.json() }
    }

    /**
     * Sorted so the assertions do not depend on the order in which the batcher writes events into
     * the array.
     */
    private fun JsonObject.eventNames() = getAsJsonArray("events").map { it.asJsonObject.get("event").asString }.sorted()

    @Test
    fun impressionClickAndImpressionErrorAreBatchedAndSentToTheEventsEndpoint() {
        val batcher = batcher()
        // Click and ImpressionError are not in the default trigger list, so these two only wait in
        // the batch. The 300 ms pause gives any premature send the chance to show up.
        batcher.handle(MatchType.Click, notificationPayload())
        batcher.handle(MatchType.ImpressionError, notificationPayload(ShowDetails(elapsedTime = 40, showError = ShowError.NoLongerAvailable)))
        Thread.sleep(300)
        assertEquals(0, backend.received("xmediator/events").size)

        // Impression is the trigger, so this call sends all three waiting events in one request.
        batcher.handle(MatchType.Impression, notificationPayload(ShowDetails(elapsedTime = 120)))

        val batch = sentBatches(1).single()
        assertEquals(listOf("click", "impression", "impression_error"), batch.eventNames())
        assertEquals("app-key", batch.getAsJsonObject("app").get("app_key").asString)
        val events = batch.getAsJsonArray("events").map { it.asJsonObject }
        val impression = events.single { it.get("event").asString == "impression" }
        assertEquals("placement-1", impression.get("placement_id").asString)
        assertEquals("interstitial", impression.get("type").asString)
        assertEquals("waterfall-1", impression.get("waterfall_id").asString)
        assertEquals("networkA", impression.get("network").asString)
        // time_to_show carries the ShowDetails elapsedTime of 120.
        assertEquals(120, impression.getAsJsonObject("show_details").get("time_to_show").asInt)
        val error = events.single { it.get("event").asString == "impression_error" }
        assertEquals("NoLongerAvailable", error.getAsJsonObject("show_details").get("error").asString)
    }

    @Test
    fun everyMaxSizeEventsSendAtOnceAndBannerTriggersWaitWhenIgnored() {
        // With maxSize 3 and ignoreBanTriggers, the banner Impression only adds to the batch, even
        // though Impression is a trigger.
        val batcher = batcher(maxSize = 3, ignoreBanTriggers = true)
        batcher.handle(MatchType.Impression, notificationPayload(type = AdType.BANNER))
        batcher.handle(MatchType.Click, notificationPayload(type = AdType.BANNER))
        Thread.sleep(300)
        assertEquals(0, backend.received("xmediator/events").size)

        // This interstitial Click is the third event, which reaches maxSize 3, so the batch goes
        // out without any trigger.
        batcher.handle(MatchType.Click, notificationPayload())

        assertEquals(listOf("click", "click", "impression"), sentBatches(1).single().eventNames())
    }

    @Test
    fun carriedEventsThatTakeTheCountPastMaxSizeSendAtOnce() {
        // A first batcher collects two Clicks that do not trigger, and flush hands them back. The
        // single-request check below expects them not to reach the backend on their own.
        val carried = batcher().run {
            handle(MatchType.Click, notificationPayload())
            handle(MatchType.Click, notificationPayload())
            flush()
        }
        val batcher = batcher(maxSize = 3)
        batcher.handle(MatchType.Click, notificationPayload())
        // Attaching carried as batchNotifications adds its events to this one, giving 1 + 1 + 2 =
        // 4 events. That is past maxSize 3, so all four go in one request rather than being split
        // into 3 and 1.
        batcher.handle(MatchType.Click, notificationPayload().apply { batchNotifications = carried })

        assertEquals(4, sentBatches(1).single().getAsJsonArray("events").size())
    }

    @Test
    fun idleTimerSendsFromTheFirstWaitingEventAndAFailedBatchIsSentAgain() {
        // Clicks never trigger, so only the 2-second idle timer can send in this test.
        val batcher = batcher(maxIdleMillis = 2_000)
        // The backend answers the next events request with 500, so the first timed send fails.
        backend.failNext("xmediator/events", 500)
        val start = System.currentTimeMillis()
        batcher.handle(MatchType.Click, notificationPayload())
        Thread.sleep(300)
        // This Click comes 300 ms after the first, while the timer started by the first waiting
        // event is still running.
        batcher.handle(MatchType.Click, notificationPayload())

        // The first send fails; both events are queued again and go with the next timer.
        val batches = sentBatches(2, timeoutMillis = 15_000)
        // The 15-second bound covers the whole sequence: the first timed send at about 2 s, its
        // failure, then a second timed send.
        assertTrue(System.currentTimeMillis() - start < 15_000)
        assertEquals(2, batches.size)
        // Both requests carry the same two Clicks: the failed batch was queued again in full, and
        // backend.received also counts the request that got 500.
        assertEquals(listOf("click", "click"), batches[0].eventNames())
        assertEquals(listOf("click", "click"), batches[1].eventNames())
    }
}
