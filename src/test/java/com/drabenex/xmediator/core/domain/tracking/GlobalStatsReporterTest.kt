/*
 * Drives GlobalStatsReporter against a Preferences DataStore file in the Robolectric app's files
 * directory. It checks that registerFirstEcpm keeps only the first eCPM per ad type. It also
 * checks that reportAndClear hands each kept value out once and then empties the report.
 */
package com.drabenex.xmediator.core.domain.tracking

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import com.drabenex.xmediator.core.domain.core.Clock
import com.drabenex.xmediator.core.domain.initialization.InitializationSession
import com.drabenex.xmediator.core.domain.initialization.session.InitializationIdFactory
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.infrastructure.providers.PackageInfoProvider
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GlobalStatsReporterTest {

    @Test
    fun theFirstEcpmOfEachAdTypeIsKeptAndReportedOnce() = runBlocking {
        val file = File(RuntimeEnvironment.getApplication().filesDir, "datastore/global_stats.preferences_pb")
        val dataStore = PreferenceDataStoreFactory.create { file }
        val dispatchers = CoroutineDispatchers()
        // The reporter gets this same session object, so the sessionId stamped on each kept eCPM
        // can be compared with session.sessionId() below.
        val session = InitializationSession(InitializationIdFactory(PackageInfoProvider()), dispatchers)
        val reporter = GlobalStatsReporter(Clock(), dataStore, session, dispatchers)

        reporter.registerFirstEcpm(AdType.INTERSTITIAL, 2.5f)
        // The second INTERSTITIAL value, 9, arrives after 2.5 was already kept, so the report
        // still shows 2.5 for that type.
        reporter.registerFirstEcpm(AdType.INTERSTITIAL, 9f)
        reporter.registerFirstEcpm(AdType.BANNER, 1f)

        // reportAndClear returns the kept entries and empties them, so the next call only sees
        // types registered after this one.
        val report = reporter.reportAndClear().firstEcpms
        assertEquals(setOf(AdType.INTERSTITIAL, AdType.BANNER), report.keys)
        assertEquals(2.5f, report.getValue(AdType.INTERSTITIAL).ecpm)
        assertEquals(session.sessionId(), report.getValue(AdType.INTERSTITIAL).sessionId)
        // Reported once; a later impression does not replace the first one.
        reporter.registerFirstEcpm(AdType.INTERSTITIAL, 4f)
        assertEquals(emptyMap<AdType, GlobalStatsReport.FirstEcpm>(), reporter.reportAndClear().firstEcpms)
        // REWARDED was never registered before, and it is still accepted after two clears, so the
        // once-only rule holds per ad type and not for the reporter as a whole.
        reporter.registerFirstEcpm(AdType.REWARDED, 3f)
        assertEquals(setOf(AdType.REWARDED), reporter.reportAndClear().firstEcpms.keys)
    }
}
