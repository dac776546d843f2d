/*
 * Opens SessionStatsDatabase as the SDK does. It checks that a report over a 30-day timeframe
 * still includes a session that started one second ago, with that session's counts.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

import androidx.room.Room
import com.drabenex.xmediator.core.domain.core.Clock
import com.drabenex.xmediator.core.domain.initialization.session.SessionInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SessionStatsRoomRepositoryTest {

    private lateinit var database: SessionStatsDatabase
    private lateinit var repository: SessionStatsRoomRepository

    @Before
    fun openDatabase() {
        // Built as the SDK builds it: Room finds the hand-written SessionStatsDatabase_Impl by name.
        database = Room.databaseBuilder(
            RuntimeEnvironment.getApplication(),
            SessionStatsDatabase::class.java,
            "session_stats_database"
        ).addCallback(SessionStatsDatabase.callback)
            .fallbackToDestructiveMigration()
            .build()
        repository = SessionStatsRoomRepository(database.sessionStatsDao(), Clock())
    }

    @After
    fun closeDatabase() = database.close()

    @Test
    fun timeframesLongerThanTwentyFiveDaysStillReachRecentSessions() = runBlocking {
        // The earlier session starts a second ago; its 400 and 500 come back as uniqueAdTypes and
        // uniqueTypeTotal.
        repository.addSession(SessionInfo("earlier", System.currentTimeMillis() - 1000, 400, 500))
        // Every other SessionInfo value is 0, yet the impression still counts under the stored
        // session named "earlier".
        repository.trackImpression(SessionInfo("earlier", 0, 0, 0), AdType.REWARDED, 2f)

        // 30 days is 2,592,000 seconds. As milliseconds that is 2,592,000,000, above Int.MAX_VALUE
        // (2,147,483,647, about 24.8 days), which is why the test name speaks of twenty-five days.
        val thirtyDays = 30 * 24 * 3600
        // The report is made for "current", so the session named "earlier" is among those it
        // covers.
        val report = repository.generateReport("current", listOf(thirtyDays)).all.getValue(thirtyDays)

        assertEquals(1, report.showCount)
        assertEquals(400L, report.uniqueAdTypes)
        assertEquals(500L, report.uniqueTypeTotal)
        assertEquals(1, report.byType.getValue(AdType.REWARDED).showCount)
    }
}
