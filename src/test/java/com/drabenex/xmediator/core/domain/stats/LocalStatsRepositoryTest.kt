/*
 * Simulates two app starts against one XMediatorDatabase. Each call to startRun builds a new
 * InitializationSession and a StatsRepository backed by LocalStatsRepository. The app status each
 * run reports is polled until it matches. The test checks that a winning bid is stored with the
 * session counter it was won in. It also checks that a bid without an eCPM and a row from a year
 * ago do not survive into the next run. Calling the session-change observers raises the count
 * again.
 */
package com.drabenex.xmediator.core.domain.stats

import androidx.room.Room
import com.drabenex.xmediator.core.domain.initialization.InitializationSession
import com.drabenex.xmediator.core.domain.initialization.session.InitializationIdFactory
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatus
import com.drabenex.xmediator.core.infrastructure.providers.PackageInfoProvider
import com.drabenex.xmediator.core.infrastructure.providers.StatsInfoProvider
import com.drabenex.xmediator.core.infrastructure.room.WaterfallResultEntity
import com.drabenex.xmediator.core.infrastructure.room.XMediatorDatabase
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.TimeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Winners stored in xmediator_db across runs, and the app status the requests take from them.
 */
@RunWith(RobolectricTestRunner::class)
class LocalStatsRepositoryTest {

    // Built as XMediatorDependencies builds it: Room finds the hand-written XMediatorDatabase_Impl by name.
    private val database = Room.databaseBuilder(RuntimeEnvironment.getApplication(), XMediatorDatabase::class.java, "xmediator_db")
        .fallbackToDestructiveMigration()
        .build()
    /**
     * The DAO is used directly, to insert the old row and to read what was stored.
     */
    private val dao = database.waterfallResultDao()

    @After
    fun closeDatabase() = database.close()

    /**
     * A new session over the same database stands for a new app start. localStats is assigned
     * after StatsRepository is built.
     */
    private fun startRun(): Pair<StatsRepository, InitializationSession> {
        val session = InitializationSession(InitializationIdFactory(PackageInfoProvider()), CoroutineDispatchers())
        val stats = StatsRepository(session)
        stats.localStats = LocalStatsRepository(database, session, Dispatchers.Default, TimeUtils.hoursAgoToMillis)
        return stats to session
    }

    /**
     * The status is computed asynchronously, so this polls every 10 ms and fails with a timeout
     * after 5 s.
     */
    private suspend fun StatsInfoProvider.awaitStatus(expected: AppStatus) = withTimeout(5_000) {
        while (getAppStatus() != expected) delay(10)
    }

    @Test
    fun winnersAreKeptAcrossRunsWithTheSessionTheyWereWonIn() = runBlocking {
        val (firstRun, _) = startRun()
        val firstStatus = StatsInfoProvider(firstRun)
        // The first run over an empty database is a clean install with session count 1.
        firstStatus.awaitStatus(AppStatus(cleanInstall = true, sessionCount = 1))
        firstRun.recordBid(BidEvent("placement", "interstitial", "applovin", 2.5f, 300))
        // A winner without an eCPM is not stored.
        firstRun.recordBid(BidEvent("placement", "interstitial", "ironsource", null, 200))
        // A row from long before the retention window is dropped on the next start.
        dao.insert(WaterfallResultEntity(0, "placement", "interstitial", "old", 1, 9f, 100, TimeUtils.hoursAgoMillis(24 * 365)))
        // Waits for two rows, the applovin bid and the old one; the ironsource bid never appears.
        withTimeout(5_000) { while (dao.getRecentResults("placement", 10).size < 2) delay(10) }

        val (secondRun, session) = startRun()
        val secondStatus = StatsInfoProvider(secondRun)
        // The second run sees stored data: not a clean install, and session count 2.
        secondStatus.awaitStatus(AppStatus(cleanInstall = false, sessionCount = 2))
        val stored = dao.getRecentResults("placement", 10)
        // Only applovin remains, tagged with session 1, the run it was won in; the old row is
        // gone.
        assertEquals(listOf("applovin" to 1L), stored.map { it.network to it.sessionCounter })
        // Its eCPM of 2.5 falls within the last hour.
        assertEquals(listOf(2.5f), dao.getRecentEcpms("placement", TimeUtils.hoursAgoMillis(1)))

        // Calls each observer as a session change would; the count then rises to 3 with no new
        // run.
        session.sessionChangeObservers.forEach { it() }
        secondStatus.awaitStatus(AppStatus(cleanInstall = false, sessionCount = 3))
    }
}
