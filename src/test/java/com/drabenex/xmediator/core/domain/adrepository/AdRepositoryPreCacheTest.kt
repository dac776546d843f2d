/*
 * Runs two Robolectric tests. Each starts its own XMediatorBackend, sets the init answer through
 * putInit, and initializes through XMediatorSdkProxy inside the test. The first turns on the ad
 * repository with a rewarded pre-cache of one ad, waits for the cache to fill with no request from
 * the app, then shows that a load succeeds while the next waterfall call is set to fail. The
 * second saves settings to the DataStore before init, then checks that the session stats reach the
 * waterfall request and that this start's toggles replace the stored ones. Both record callbacks
 * in heard and stop the server in finally.
 */
package com.drabenex.xmediator.core.domain.adrepository

import android.app.Activity
import android.os.Looper
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.InitResultDto
import com.drabenex.android.xmediator.unityproxy.dto.InitSettingsDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.MediationResultDto
import com.drabenex.android.xmediator.unityproxy.dto.PrebidResultDto
import com.drabenex.android.xmediator.unityproxy.dto.ShowErrorDto
import com.drabenex.android.xmediator.unityproxy.initialize.UnityInitCallback
import com.drabenex.android.xmediator.unityproxy.initialize.UnityMediationCallback
import com.drabenex.android.xmediator.unityproxy.initialize.XMediatorSdkProxy
import com.drabenex.android.xmediator.unityproxy.rewarded.RewardedProxy
import com.drabenex.android.xmediator.unityproxy.rewarded.UnityRewardedListener
import com.drabenex.xmediator.core.di.XMediatorDependencies
import com.drabenex.xmediator.core.di.xMediatorDataStore
import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.infrastructure.dto.SettingsResponseDto
import com.drabenex.xmediator.core.infrastructure.repositories.StoredSettingsRepository
import com.drabenex.xmediator.core.infrastructure.repositories.StoredSettingsStore
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.mediation.waitFor
import com.drabenex.xmediator.stub.XMediatorBackend
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Collections

/**
 * With the ad repository toggled on by the back end, the SDK loads the configured placements ahead
 * of the app and a load is answered from that cache. The SDK initializes once per process, so this
 * runs in its own sandbox (another instrumentation config).
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.drabenex.xmediator.stub"])
class AdRepositoryPreCacheTest {

    /**
     * Synchronized because callbacks append from SDK threads while waitFor reads on the test
     * thread.
     */
    private val heard = Collections.synchronizedList(mutableListOf<String>())

    /**
     * Records only init, mediation and load outcomes, with the result code in the init tag;
     * show-side callbacks are ignored.
     */
    private val unity = object : UnityInitCallback, UnityMediationCallback, UnityRewardedListener {
        override fun onInitCompleted(initResult: InitResultDto) { heard += "init:${initResult.result}" }
        override fun onMediationInitCompleted(mediationResult: MediationResultDto) { heard += "mediation" }
        override fun onLoaded(loadResult: LoadResultDto, extras: Map<String, Any?>) { heard += "loaded" }
        override fun onFailedToLoad(loadError: LoadErrorDto, result: LoadResultDto?) { heard += "failedToLoad" }
        override fun onPrebiddingFinished(results: Array<PrebidResultDto>) {}
        override fun onImpression(impressionData: ImpressionDataDto) {}
        override fun onFailedToShow(showError: ShowErrorDto) {}
        override fun onShowed() {}
        override fun onClicked() {}
        override fun onDismissed() {}
        override fun onEarnedReward() {}
    }


    @Test
    fun eagerPlacementsAreLoadedAheadAndServeTheNextLoad() {
        // One server per test, stopped in finally so a failed assertion does not leave it running.
        val backend = XMediatorBackend.start()
        try {
            // putInit sets a field of the init answer; both fields must be in place before
            // initialize.
            backend.putInit("toggles", """["ad_repository"]""")
            // A single slot: min and max 1 with parallelism 1, and stub-rewarded as the only eager
            // placement, so exactly one ad is pre-loaded.
            backend.putInit("ar", """{"rew": {"min": 1, "max": 1, "parallelism": 1, "eager_placements": [{"name": "stub-rewarded"}]}}""")
            System.setProperty(HostSupplier.HOST_PROPERTY, backend.baseUrl())
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            // Called on the test thread here; the callbacks can still come later, hence the waits.
            XMediatorSdkProxy.initialize(
                activity, "2021.3.33f1", "stub-app-key",
                InitSettingsDto(false, false, "1.0", arrayOf("stub-rewarded"), null, null), unity, unity
            )
            waitFor("init") { "mediation" in heard }
            // The init tag comes first, ahead of the mediation tag, and carries the success code.
            assertEquals("init:${InitResultDto.RESULT_SUCCESS}", heard.first())

            // Nothing asked for the rewarded placement, yet its waterfall is fetched and loaded.
            waitFor("pre-cache request") { backend.received("xmediator/waterfall").isNotEmpty() }
            // The rewarded cache taken from the registry, read to watch the pre-loaded ad arrive.
            val cache = XMediatorDependencies.adRepositoryRegistry.value.adInstanceCacheServiceFactory
                .getOrCreateCache(AdCacheType.rewardedType)
            waitFor("pre-cache load") { cache.size >= 1 }

            // A load now needs no waterfall: the back end would refuse one.
            backend.failNext("xmediator/waterfall", 503)
            RewardedProxy.load(RewardedProxy.create(activity, "stub-rewarded", false, false, unity), null)
            // Waits for either outcome, so a failed load ends the wait at once and fails the
            // assertion below instead of timing out.
            waitFor("load") { "loaded" in heard || "failedToLoad" in heard }
            // Exactly these three tags: the pre-cache sent no load callback of its own, and the
            // load gave a single "loaded".
            assertEquals(listOf("init:${InitResultDto.RESULT_SUCCESS}", "mediation", "loaded"), heard)
        } finally {
            backend.stop()
        }
    }

    /**
     * A later start (its own sandbox) over the settings the last start stored: they are applied
     * before the dependencies are built, so the session stats run and reach the waterfall request.
     */
    @Test
    @Config(instrumentedPackages = ["com.drabenex.xmediator.stub", "com.drabenex.xmediator.papertrail"])
    fun theSettingsStoredByTheLastStartTurnOnTheSessionStats() {
        val backend = XMediatorBackend.start()
        try {
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            // Reads and writes the same DataStore the SDK uses when it starts.
            val storedSettings = StoredSettingsRepository(StoredSettingsStore(activity.application.xMediatorDataStore, Gson()))
            // Saved before initialize, so this start sees settings_pre_init and
            // segmentation_session_stats as the last start's answer.
            runBlocking { storedSettings.save(SettingsResponseDto(setOf("settings_pre_init", "segmentation_session_stats"), null)) }
            // This start's answer keeps both stored toggles and adds others; the assertion at the
            // end expects this exact set to be stored.
            val toggles = setOf("instance_caching", "stats_first_ecpms", "segmentation_session_stats", "device_properties", "stats_local", "settings_pre_init")
            backend.putInit("toggles", Gson().toJson(toggles))
            System.setProperty(HostSupplier.HOST_PROPERTY, backend.baseUrl())
            XMediatorSdkProxy.initialize(
                activity, "2021.3.33f1", "stub-app-key",
                InitSettingsDto(false, false, "1.0", arrayOf("stub-rewarded"), null, null), unity, unity
            )
            waitFor("init") { "mediation" in heard }
            // The stats are reported from their first update on (the back end's iut_ms).
            waitFor("stats update") { XMediatorDependencies.sessionStats.value.getSnapshot() != null }

            RewardedProxy.load(RewardedProxy.create(activity, "stub-rewarded", false, false, unity), null)
            waitFor("load") { "loaded" in heard }
            // A "tfs" field in the last waterfall request shows the session stats reached it.
            assertTrue(backend.received("xmediator/waterfall").last().json().has("tfs"))
            // This start's init answer is stored for the next one.
            assertEquals(toggles, runBlocking { storedSettings.get()!!.toggles })
        } finally {
            backend.stop()
        }
    }
}
