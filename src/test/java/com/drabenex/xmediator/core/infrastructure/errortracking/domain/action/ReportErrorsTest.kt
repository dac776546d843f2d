/*
 * Runs ReportErrors against a local XMediatorBackend, with native crashes recorded as
 * ApplicationExitInfo entries through Robolectric's ActivityManager shadow. setUp first stores the
 * init session parameters in SessionParamsRepository. It then wires ReportErrors to collaborators
 * that share one DataStore and one consent provider. The tests call execute and join several times
 * and check what reaches the xmediator/errors path. One checks that only the native crash is sent,
 * once, with its fields; the other checks that a failed upload is sent on a later run and then not
 * again.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain.action

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import com.drabenex.xmediator.consent.ConsentStore
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.consent.ConsentDefaults
import com.drabenex.xmediator.core.domain.consent.ConsentRepository
import com.drabenex.xmediator.core.domain.core.Clock
import com.drabenex.xmediator.core.domain.initialization.InitializationSession
import com.drabenex.xmediator.core.domain.initialization.session.InitializationIdFactory
import com.drabenex.xmediator.core.domain.mediation.MediationCache
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReporter
import com.drabenex.xmediator.core.domain.userproperties.UserProperties
import com.drabenex.xmediator.core.infrastructure.dto.InitResponseDto
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorReporter
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.CrashFileRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorReportsApi
import com.drabenex.xmediator.core.infrastructure.errortracking.nativecrash.infrastructure.NativeCrashReporter
import com.drabenex.xmediator.core.infrastructure.providers.AppInfoProvider
import com.drabenex.xmediator.core.infrastructure.providers.ConsentInfoProvider
import com.drabenex.xmediator.core.infrastructure.providers.ConsentStatusProvider
import com.drabenex.xmediator.core.infrastructure.providers.PackageInfoProvider
import com.drabenex.xmediator.core.infrastructure.providers.StatsInfoProvider
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepository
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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Native crashes the system recorded, reported through ReportErrors to the stand-in back end.
 */
@RunWith(RobolectricTestRunner::class)
class ReportErrorsTest {

    /**
     * The Robolectric application supplies the context, files directory and package name used
     * throughout.
     */
    private val application = RuntimeEnvironment.getApplication()
    /**
     * This scope is passed to ReportErrors and cancelled in tearDown. Its SupervisorJob keeps one
     * failed child from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob())
    private lateinit var backend: XMediatorBackend
    private lateinit var reportErrors: ReportErrors

    @Before
    fun setUp() {
        backend = XMediatorBackend.start()
        val api = Retrofit.Builder().baseUrl(backend.baseUrl())
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(ErrorReportsApi::class.java)
        val initResponse = Gson().fromJson(
            """{"session_id":"session-1","partners":[],"stats":{"history_hours":0,"max_history_hours":0},"toggles":[],"remote_config":{}}""",
            InitResponseDto::class.java
        ).toDomain()
        // This sets session-1, which the sent report must carry as session_id. Doing it in setUp
        // places it before every execute.
        SessionParamsRepository.update("app-key", InitSettings(), initResponse)
        // A random file name gives each test its own store, so nothing one test writes is read by
        // another.
        val dataStore = PreferenceDataStoreFactory.create {
            File(application.filesDir, "datastore/${UUID.randomUUID()}.preferences_pb")
        }
        // Built as XMediatorDependencies builds them.
        val session = InitializationSession(InitializationIdFactory(PackageInfoProvider()), CoroutineDispatchers())
        val consentRepository = ConsentRepository(ConsentDefaults(0), ConsentStore(application))
        val consentInfoProvider = ConsentInfoProvider(AppInfoProvider(dataStore), ConsentStatusProvider(consentRepository))
        // The same dataStore goes to NativeCrashReporter and GlobalStatsReporter, and the same
        // consentInfoProvider goes to ErrorReporter and to ReportErrors itself.
        reportErrors = ReportErrors(
            scope,
            CrashFileRepository(application, Clock()),
            NativeCrashReporter(application, dataStore, ErrorReportFactory(Clock())),
            ErrorReporter(consentInfoProvider),
            api,
            AppDetails(appKey = "app-key", bundleId = "com.example", appVersion = "1.0", clientVersion = null, adapterVersions = linkedMapOf()),
            UserProperties(MediationCache()),
            consentInfoProvider,
            StatsInfoProvider(StatsRepository(session)),
            true,
            false,
            consentRepository,
            GlobalStatsReporter(Clock(), dataStore, session, CoroutineDispatchers()),
        )
    }

    @After
    fun tearDown() {
        scope.cancel()
        backend.stop()
    }

    /**
     * Adds one exit record for this app's process. reason is an ApplicationExitInfo REASON_
     * constant and timestamp is in milliseconds.
     */
    private fun recordExit(reason: Int, timestamp: Long, description: String) {
        val activityManager = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(activityManager).addApplicationExitInfo(
            ApplicationExitInfoBuilder.newBuilder()
                .setProcessName(application.packageName)
                .setReason(reason)
                .setTimestamp(timestamp)
                .setDescription(description)
                .build()
        )
    }

    @Test
    fun aNativeCrashIsReportedOnceAndOtherExitsNot() = runBlocking {
        recordExit(ApplicationExitInfo.REASON_CRASH_NATIVE, 1_700_000_123_456, "SIGSEGV in libgame.so")
        // An ANR exit is recorded too, and it must not produce a report.
        recordExit(ApplicationExitInfo.REASON_ANR, 1_700_000_200_000, "input dispatching timed out")

        reportErrors.execute().join()
        // The second run sees the same exit history, but exactly one request is expected in all,
        // so the crash is not sent twice.
        reportErrors.execute().join()

        val sent = backend.received("xmediator/errors").map { it.json() }
        assertEquals(1, sent.size)
        val details = sent.single().getAsJsonObject("error_details")
        assertEquals("crash", details.get("type").asString)
        assertEquals("native", details.get("component").asString)
        assertEquals("SIGSEGV in libgame.so", details.get("message").asString)
        // The exit timestamp 1_700_000_123_456 ms is sent in seconds as 1_700_000_123, dropping
        // the 456 ms.
        assertEquals(1_700_000_123L, details.get("event_timestamp").asLong)
        assertEquals("session-1", sent.single().get("session_id").asString)
    }

    @Test
    fun aCrashWhoseUploadFailedIsSentOnTheNextRun() = runBlocking {
        recordExit(ApplicationExitInfo.REASON_CRASH_NATIVE, 1_700_000_123_456, "SIGABRT")
        // Only the next errors request gets 503.
        backend.failNext("xmediator/errors", 503)

        reportErrors.execute().join()
        reportErrors.execute().join()
        // The first run fails, the second sends the crash again and the third sends nothing, so 2
        // requests reach the backend, counting the failed one.
        reportErrors.execute().join()

        assertEquals(2, backend.received("xmediator/errors").size)
    }
}
