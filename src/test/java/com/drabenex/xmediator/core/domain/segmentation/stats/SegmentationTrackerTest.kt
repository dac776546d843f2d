/*
 * Wires SegmentationTracker as the SDK does: impressions go to a Room session-stats repository and
 * the configuration goes to DataStore. The configuration's timeframes decide which windows a
 * report covers. flush builds the snapshot the tests read, while start leaves it to the update
 * interval. The first test also sends an impression batch through EventBatcher to a local backend
 * server. That checks the tracker's reports travel in the request body as "tfs".
 */
package com.drabenex.xmediator.core.domain.segmentation.stats

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.room.Room
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.core.Clock
import com.drabenex.xmediator.core.domain.initialization.InitializationSession
import com.drabenex.xmediator.core.domain.initialization.session.InitializationIdFactory
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.datastore.DataStoreSegmentationRepository
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDatabase
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsRoomRepository
import com.drabenex.xmediator.core.domain.segmentation.stats.util.SessionUpdaterExecutor
import com.drabenex.xmediator.core.domain.tracking.BatchNotifierConfiguration
import com.drabenex.xmediator.core.domain.tracking.MatchType
import com.drabenex.xmediator.core.domain.tracking.batch.BatchRequestFactory
import com.drabenex.xmediator.core.domain.tracking.batch.EventBatcher
import com.drabenex.xmediator.core.domain.tracking.notificationPayload
import com.drabenex.xmediator.core.domain.tracking.testAppDetails
import com.drabenex.xmediator.core.infrastructure.api.EventsApi
import com.drabenex.xmediator.core.infrastructure.repositories.ApiBatchEventsRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.infrastructure.providers.PackageInfoProvider
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.stub.XMediatorBackend
import com.google.gson.Gson
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * SegmentationTracker as the SDK builds it: Room session stats, the configuration in DataStore.
 */
@RunWith(RobolectricTestRunner::class)
class SegmentationTrackerTest {

    private val application = RuntimeEnvironment.getApplication()
    private val dispatchers = CoroutineDispatchers()
    /**
     * A SupervisorJob keeps one failing child from cancelling the others. tearDown cancels the
     * whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.scopeContext.value)
    private lateinit var database: SessionStatsDatabase
    private lateinit var repository: SessionStatsRoomRepository
    private lateinit var session: InitializationSession
    private lateinit var tracker: SegmentationTracker

    @Before
    fun setUp() {
        database = Room.databaseBuilder(application, SessionStatsDatabase::class.java, "session_stats_database")
            .addCallback(SessionStatsDatabase.callback)
            .fallbackToDestructiveMigration()
            .build()
        repository = SessionStatsRoomRepository(database.sessionStatsDao(), Clock())
        // Each test gets its own DataStore file under a random UUID, so a configuration saved by
        // one test is never read by another.
        val dataStore = PreferenceDataStoreFactory.create {
            File(application.filesDir, "datastore/${UUID.randomUUID()}.preferences_pb")
        }
        session = InitializationSession(InitializationIdFactory(PackageInfoProvider()), dispatchers)
        tracker = SegmentationTracker(
            session,
            repository,
            DataStoreSegmentationRepository(dataStore, Gson()),
            scope,
            AppVisibilityState(),
            SessionUpdaterExecutor(scope, dispatchers),
            dispatchers,
        )
    }

    @After
    fun tearDown() {
        // The scope is cancelled before the database closes, so tracker work started in it stops
        // first.
        scope.cancel()
        database.close()
    }

    /**
     * Only the timeframe list and the update interval vary; the two leading values are fixed for
     * every test, and updateMillis defaults to 5000.
     */
    private fun configuration(timeframes: List<Int>, updateMillis: Long = 5_000) =
        SegmentationSessionConfiguration(3240, 7776000, timeframes, updateMillis)

    @Test
    fun impressionsAreStoredInRoomAndEarlierSessionsReportedAsTfsPerConfiguredTimeframe() = runBlocking {
        // A session of an earlier launch, stored the same way.
        repository.insert("earlier-session", AdType.INTERSTITIAL, 3f)
        // The two inserts for the same session and type end up as one entry: AdTypeStats(1, 1, 3,
        // 2500) holds the 3 from the float insert and the 2500 from the long one.
        repository.insert("earlier-session", AdType.INTERSTITIAL, 2500L)
        // The configuration sets timeframes 3600 and 86400, which become the keys of the report.
        tracker.trackEvent(configuration(listOf(3600, 86400)))
        // Revenue of the running session, which its own report must leave out.
        tracker.trackRevenue(AdType.REWARDED, 4f)

        tracker.flush()

        // flush builds the snapshot before it returns, so it can be read right away.
        val stats = tracker.snapshot!!
        assertEquals(setOf(3600, 86400), stats.segments.keys)
        val lastHour = stats.all.getValue(3600)
        assertEquals(1, lastHour.showCount)
        assertEquals(SessionStatsReport.AdTypeStats(1, 1, 3, 2500), lastHour.byType[AdType.INTERSTITIAL])
        // The running session's impression is stored, and left out of its own report.
        assertEquals(0, lastHour.byType.getValue(AdType.REWARDED).showCount)
        // A report made for another session id counts the same rewarded impression, which shows it
        // was stored.
        val current = repository.generateReports("another-session", listOf(3600)).all.getValue(3600)
        assertEquals(1, current.byType.getValue(AdType.REWARDED).showCount)

        // The reports go out as tfs with the next batch of events.
        val backend = XMediatorBackend.start()
        try {
            val api = Retrofit.Builder().baseUrl(backend.baseUrl())
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(EventsApi::class.java)
            // The tracker is the last argument, so each batch this batcher sends carries the
            // tracker's reports.
            val batcher = EventBatcher(
                BatchNotifierConfiguration(listOf(MatchType.Impression), 10, 60_000, false),
                ApiBatchEventsRepository(api),
                BatchRequestFactory(testAppDetails),
                dispatchers,
                tracker,
            )

            // Handles one impression, which makes the batcher send a request to the backend.
            batcher.handle(MatchType.Impression, notificationPayload())

            val until = System.currentTimeMillis() + 5_000
            // The request is sent off the test thread, so this polls for up to 5 s.
            while (backend.received("xmediator/events").isEmpty() && System.currentTimeMillis() < until) Thread.sleep(20)
            // Expects exactly one events request and picks the tfs entry whose tf_id is 3600.
            val tfs = backend.received("xmediator/events").single().json().getAsJsonArray("tfs")
                .map { it.asJsonObject }.single { it.get("tf_id").asInt == 3600 }
            // sc matches the single showCount, and t matches the 2500 of the long insert.
            assertEquals(1, tfs.get("sc").asInt)
            val interstitial = tfs.getAsJsonObject("by_type").getAsJsonObject("interstitial")
            assertEquals(1, interstitial.get("sc").asInt)
            assertEquals(2500, interstitial.get("t").asInt)
        } finally {
            backend.stop()
        }
    }

    @Test
    fun reportsAreMadeOnceAndWithoutConfigurationCoverNoTimeframe() = runBlocking {
        // No snapshot exists before the first flush.
        assertNull(tracker.snapshot)
        tracker.flush()
        // Without a configuration there are no timeframes, so the report map is empty.
        assertEquals(emptyMap<Int, SessionStatsReport>(), tracker.snapshot!!.all)

        tracker.trackEvent(configuration(listOf(3600)))
        repository.insert("earlier-session", AdType.BANNER, 1f)
        tracker.flush()

        // The second flush does not rebuild the snapshot, even though a configuration and a stored
        // impression now exist.
        assertEquals(emptyMap<Int, SessionStatsReport>(), tracker.snapshot!!.all)
    }

    @Test
    fun startedTrackerReportsOnItsUpdateInterval() = runBlocking {
        // A 200 ms update interval lets a periodic report arrive well inside the 5 s poll below.
        tracker.trackEvent(configuration(listOf(60), updateMillis = 200))
        repository.insert("earlier-session", AdType.BANNER, 1f)

        // No flush here: the snapshot can only come from the periodic update that start schedules.
        tracker.start()

        val until = System.currentTimeMillis() + 5_000
        while (tracker.snapshot == null && System.currentTimeMillis() < until) Thread.sleep(20)
        // The banner impression stored just now falls inside the 60 window.
        assertEquals(1, tracker.snapshot!!.all.getValue(60).byType.getValue(AdType.BANNER).showCount)
    }
}
