/*
 * Drives the Unity-facing proxies end to end under Robolectric against an in-process
 * XMediatorBackend, and asserts both on the callbacks Unity would get and on the requests the
 * server received. Recorder turns each callback into a string in a synchronized list, so a test
 * polls with waitFor for a tag and then reads the result field stored with it. setUp gives each
 * test a fresh activity. Only its first run starts the server, seeds a crash record and an
 * accelerometer, initializes the SDK from a worker thread, and stores what the debugging suite
 * showed before and after init in companion fields. Every later test shares that SDK, that server
 * and its request history.
 */
package com.drabenex.android.xmediator.unityproxy

import android.app.Activity
import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.drabenex.android.xmediator.unityproxy.banner.BannerProxy
import com.drabenex.android.xmediator.unityproxy.banner.UnityBannerListener
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.InitResultDto
import com.drabenex.android.xmediator.unityproxy.dto.InitSettingsDto
import com.drabenex.android.xmediator.unityproxy.dto.InstanceDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.MediationResultDto
import com.drabenex.android.xmediator.unityproxy.dto.PrebidResultDto
import com.drabenex.android.xmediator.unityproxy.dto.ShowErrorDto
import com.drabenex.android.xmediator.unityproxy.initialize.UnityInitCallback
import com.drabenex.android.xmediator.unityproxy.initialize.UnityMediationCallback
import com.drabenex.android.xmediator.unityproxy.initialize.XMediatorSdkProxy
import com.drabenex.android.xmediator.unityproxy.interstitial.InterstitialProxy
import com.drabenex.android.xmediator.unityproxy.interstitial.UnityInterstitialListener
import com.drabenex.android.xmediator.unityproxy.rewarded.RewardedProxy
import com.drabenex.android.xmediator.unityproxy.rewarded.UnityRewardedListener
import com.drabenex.android.xmediator.unityproxy.dto.ConsentInformationDto
import com.drabenex.android.xmediator.unityproxy.dto.UserPropertiesDto
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.mediation.tap
import com.drabenex.xmediator.mediation.waitFor
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.drabenex.xmediator.core.di.XMediatorDependencies
import com.weldedor.android.xmediator.core.debuggingsuite.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter.ViewerEventView
import kotlin.concurrent.thread
import org.robolectric.shadows.ShadowAlertDialog
import com.weldedor.android.xmediator.core.di.DIComponent
import android.view.ViewGroup
import android.widget.TextView
import com.drabenex.xmediator.stub.XMediatorBackend
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder

/**
 * The main Looper is idled by hand throughout, so UI work the proxies post runs before views or
 * started activities are read.
 */
@RunWith(RobolectricTestRunner::class)
class UnityProxiesTest {

    /** Records what Unity would receive, as "callback" lines. */
    private class Recorder : UnityInitCallback, UnityMediationCallback, UnityBannerListener,
        UnityInterstitialListener, UnityRewardedListener {
        /**
         * Synchronized because SDK callbacks append from other threads while waitFor reads on the
         * test thread; += on this MutableList calls add on the synchronized wrapper.
         */
        val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
        /**
         * Each field keeps only the latest payload of its callback; setUp polls initResult and
         * mediationResult directly, and tests read loadResult after seeing "loaded".
         */
        var initResult: InitResultDto? = null
        var mediationResult: MediationResultDto? = null
        var loadResult: LoadResultDto? = null

        /**
         * Every override stores its payload before appending the tag, so once a test sees a tag in
         * events the matching field is already set.
         */
        override fun onInitCompleted(initResult: InitResultDto) { this.initResult = initResult; events += "init" }
        override fun onMediationInitCompleted(mediationResult: MediationResultDto) { this.mediationResult = mediationResult; events += "mediation" }
        override fun onLoaded(loadResult: LoadResultDto, extras: Map<String, Any?>) { this.loadResult = loadResult; events += "loaded" }
        /**
         * Failure and impression tags carry a code or a placement id, so tests can match a prefix
         * such as "failedToShow" or one placement's impression.
         */
        override fun onFailedToLoad(loadError: LoadErrorDto, result: LoadResultDto?) { events += "failedToLoad:${loadError.errorType}" }
        override fun onPrebiddingFinished(results: Array<PrebidResultDto>) { events += "prebid" }
        override fun onImpression(impressionData: ImpressionDataDto) { events += "impression:${impressionData.placementId}" }
        override fun onNetworkImpression(instances: Array<InstanceDto>, extras: Map<String, Any?>) { events += "networkImpression" }
        override fun onFailedToShow(showError: ShowErrorDto) { events += "failedToShow:${showError.type}" }
        override fun onShowed() { events += "showed" }
        override fun onClicked() { events += "clicked" }
        override fun onDismissed() { events += "dismissed" }
        override fun onEarnedReward() { events += "reward" }
    }

    /**
     * The SDK initializes once per process, as in the game: the first test starts the stand-in
     * back end and initializes through the Unity proxy; the others use that SDK.
     */
    companion object {
        /**
         * Null until the first setUp of the class starts the server; after that, a non-null value
         * also marks the one-time initialization as done.
         */
        private var backend: XMediatorBackend? = null
        /**
         * Passed as both the init and the mediation callback, and reused as an interstitial
         * listener by the suite test, so its events build up across tests; tests that inspect ad
         * events make their own Recorder.
         */
        private val unity = Recorder()
        /** What the debugging suite showed when opened before the SDK was initialized. */
        private var suiteBeforeInit = emptyList<String>()
        /** The activity a shake started once the SDK was initialized. */
        private var suiteOnShake: String? = null
    }

    /**
     * Replaced before every test; the first test's activity is the one the SDK is initialized
     * with.
     */
    private lateinit var activity: Activity

    /**
     * Only the Int map has an entry, level = 12, put in through the same helper the Unity side
     * uses; the five other typed maps are empty. The value comes back as custom_properties when
     * sent with user properties, and as custom_event_properties when passed to a load.
     */
    private val custom = CustomPropertiesDto(
        HashMap<String, Int>().also { CustomPropertiesDto.putInt(it, "level", 12) },
        HashMap(), HashMap(), HashMap(), HashMap(), HashMap()
    )

    @Before
    fun setUp() {
        // setup() runs the activity through create, start and resume, so its content view exists
        // when banners are added to it.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Runs once per class, and the order matters: the suite is read before the server starts;
        // the host property, crash record and sensor are in place before initialize; the shake is
        // sent only after init.
        if (backend == null) {
            // Opened before any init, so it shows the not-initialized screens that the suite test
            // later asserts.
            suiteBeforeInit = textsIn(openSuite().window.decorView)
            backend = XMediatorBackend.start()
            // The SDK's host must point at the local server before initialize sends its first
            // request.
            System.setProperty(HostSupplier.HOST_PROPERTY, backend!!.baseUrl())
            // A native crash the system recorded before this launch.
            shadowOf(activity.getSystemService(ActivityManager::class.java)).addApplicationExitInfo(
                ApplicationExitInfoBuilder.newBuilder().setProcessName(activity.packageName)
                    .setReason(ApplicationExitInfo.REASON_CRASH_NATIVE).setTimestamp(1_700_000_123_456).build()
            )
            // Registered before init so the shake detector has an accelerometer to listen to; the
            // event sent later reaches only listeners already registered.
            shadowOf(activity.application.getSystemService(SensorManager::class.java)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
            // Unity initializes from its own thread.
            thread {
                // join waits only for initialize to return; the two callbacks can arrive later,
                // hence the waitFor below.
                XMediatorSdkProxy.initialize(
                    activity, "2021.3.33f1", "stub-app-key",
                    InitSettingsDto(false, false, "1.0", arrayOf("stub-banner", "stub-interstitial", "stub-rewarded"), null, null),
                    unity, unity
                )
            }.join()
            // Both results must be set, since whichever test runs first may read either one.
            waitFor("init callbacks") { unity.initResult != null && unity.mediationResult != null }
            // Once initialized, a shake of the device opens the suite.
            val sensors = activity.application.getSystemService(SensorManager::class.java)
            // One reading of 30 along x, delivered to the listeners the SDK registered during
            // init.
            shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), floatArrayOf(30f, 0f, 0f)).build()
            )
            // Runs the suite start that the shake posted; if nothing was started,
            // nextStartedActivity is null and so is suiteOnShake.
            shadowOf(Looper.getMainLooper()).idle()
            suiteOnShake = shadowOf(activity.application).nextStartedActivity?.component?.className
        }
    }


    /**
     * Every waterfall request the server has received in this process, parsed as JSON in arrival
     * order and filtered to one placement; tests take last() for the request their own load made
     * and first() for the earliest one.
     */
    private fun waterfallRequests(placementId: String) =
        backend!!.received("xmediator/waterfall").map { it.json() }.filter { it.get("placement_id").asString == placementId }

    @Test
    fun initializationReachesTheBackEndAndInitializesTheNetworksByClassName() {
        assertEquals(InitResultDto.RESULT_SUCCESS, unity.initResult!!.result)
        assertTrue(unity.mediationResult!!.networks.all { it.isSuccess })
        // Four networks, the same four the suite test later lists by name.
        assertEquals(4, unity.mediationResult!!.networks.size)
        // single() also proves initialize sent exactly one init request over the whole run, since
        // later tests reuse the SDK.
        assertEquals("stub-app-key", backend!!.received("xmediator/init").single().json().getAsJsonObject("app").get("app_key").asString)
    }

    @Test
    fun aCrashStoredBeforeLaunchIsReportedOnceInTheSession() {
        // Polled because the report is sent asynchronously; single() then fails if the crash
        // seeded in setUp was reported more than once.
        waitFor("error report") { backend!!.received("xmediator/errors").isNotEmpty() }
        val report = backend!!.received("xmediator/errors").single().json()
        // The report is tied to the session the init result announced, and REASON_CRASH_NATIVE
        // shows up as component "native".
        assertEquals(unity.initResult!!.sessionId, report.get("session_id").asString)
        assertEquals("native", report.getAsJsonObject("error_details").get("component").asString)
    }

    @Test
    fun userPropertiesAndConsentReachTheWaterfallRequest() {
        // Both setters act process-wide, so they apply to the waterfall request of the load below.
        XMediatorSdkProxy.setUserProperties(UserPropertiesDto("user-7", null, null, custom))
        XMediatorSdkProxy.setConsentInformation(ConsentInformationDto(true, false, false, false, null))
        val rewarded = Recorder()
        // A new Recorder, so the "loaded" and "prebid" tags come from this load only.
        val rewardedId = RewardedProxy.create(activity, "stub-rewarded", false, true, rewarded)
        RewardedProxy.load(rewardedId, null)
        waitFor("rewarded load") { "loaded" in rewarded.events }
        // Destroyed after the load has finished; the assertions use what the Recorder already
        // holds.
        RewardedProxy.destroy(rewardedId)
        assertTrue("prebid" in rewarded.events)
        // MAX's bid (eCPM 1.0) ranks its instance below IronSource's 7.0, which leads and wins.
        assertEquals("rew-ironsource-1", rewarded.loadResult!!.instances.single { it.successEcpm != null }.id)

        // last() is this load's request, since it was sent after both setters.
        val request = waterfallRequests("stub-rewarded").last()
        assertEquals("user-7", request.getAsJsonObject("user_properties").get("user_id").asString)
        assertEquals(12, request.getAsJsonObject("user_properties").getAsJsonObject("custom_properties").get("level").asInt)
        assertTrue(request.getAsJsonObject("consent").get("has_user_consent").asBoolean)
    }

    @Test
    fun interstitialLoadsShowsAndItsEventsAreBatchedToTheBackEnd() {
        // An unknown id is not ready; showing before the load fails.
        assertFalse(InterstitialProxy.isReady("unknown-id"))
        // A fresh Recorder, so the failedToShow below and the later load events belong to this ad
        // only.
        val interstitial = Recorder()
        val interstitialId = InterstitialProxy.create(activity, "stub-interstitial", false, false, interstitial)
        // Asked before the UI thread has run create's task, the ad is not ready.
        assertFalse(InterstitialProxy.isReady(interstitialId))
        // Show on an ad that never loaded; the failure arrives asynchronously and is polled for.
        InterstitialProxy.show(interstitialId, activity)
        waitFor("show error") { interstitial.events.any { it.startsWith("failedToShow") } }

        // custom goes out as the load's custom event properties; the assertion below reads level
        // 12 back from the request.
        InterstitialProxy.load(interstitialId, custom)
        waitFor("interstitial load") { "loaded" in interstitial.events }
        assertTrue(InterstitialProxy.isReady(interstitialId))
        // Loaded without bidding: the MAX bidding instance had no bid and was left out.
        assertTrue(interstitial.loadResult!!.instances.none { it.id == "itt-max-1" })
        assertEquals(12, waterfallRequests("stub-interstitial").last().getAsJsonObject("custom_event_properties").get("level").asInt)
        InterstitialProxy.show(interstitialId, activity)
        // showed is then asserted without waiting, so the test expects it no later than the
        // impression.
        waitFor("interstitial impression") { "impression:stub-interstitial" in interstitial.events }
        assertTrue("showed" in interstitial.events)

        // Impressions trigger the batch: the request and the impression reach the back end.
        waitFor("events batch") {
            // Flattens the events arrays of every batch received so far and looks for this
            // placement's impression; polled because batches are sent asynchronously.
            backend!!.received("xmediator/events").flatMap { it.json().getAsJsonArray("events").map { e -> e.asJsonObject } }
                .any { it.get("event").asString == "impression" && it.get("placement_id").asString == "stub-interstitial" }
        }
    }

    @Test
    fun rewardedShowsAndEarnsTheReward() {
        // A new Recorder keeps the shared one's tags out of this test.
        val rewarded = Recorder()
        val rewardedId = RewardedProxy.create(activity, "stub-rewarded", false, false, rewarded)
        assertFalse(RewardedProxy.isReady(rewardedId))
        RewardedProxy.load(rewardedId, null)
        waitFor("rewarded load") { "loaded" in rewarded.events }
        RewardedProxy.show(rewardedId, activity, "shop")
        waitFor("rewarded impression") { "impression:stub-rewarded" in rewarded.events }
        // Closing the ad earns the reward.
        tap(activity, "ironsource_close")
        // Both tags are required, because the reward and the dismissal come from the same close.
        waitFor("reward") { "reward" in rewarded.events && "dismissed" in rewarded.events }
    }

    @Test
    fun bannerBidsBeforeItsWaterfallAndIsShownWherePlaced() {
        // MAX bids an eCPM of 3.0, above IronSource's 1.2.
        com.applovin.impl.AdScreen.revenue = 0.003
        // Position code 1: the bottom of the activity, shown once loaded.
        val banner = Recorder()
        // A new Recorder keeps this banner's load and prebid tags apart from other tests'.
        val bannerId = BannerProxy.create(activity, "stub-banner", 0, 1, true, false, banner)
        BannerProxy.load(bannerId, null)
        waitFor("banner load") { "loaded" in banner.events }
        assertTrue("prebid" in banner.events)
        // Read only after the load, since bannerViewIn takes the last child added to the content
        // view.
        val bannerView = bannerViewIn(activity)
        // Polled because the visibility changes on the UI thread after the load.
        waitFor("banner visible") { bannerView.visibility == View.VISIBLE }
        assertEquals(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, (bannerView.layoutParams as FrameLayout.LayoutParams).gravity)

        // MAX bid on the client and IronSource gave its server-bidding token before the waterfall;
        // the MAX instance won with the ad its bid loaded.
        // The request's test flag is the init settings', whatever the banner's own flags.
        assertFalse(waterfallRequests("stub-banner").first().get("test").asBoolean)
        // The first waterfall request for stub-banner is this load's, and its prebids keep the
        // order asserted below.
        val prebids = waterfallRequests("stub-banner").first().getAsJsonArray("prebids").map { it.asJsonObject }
        assertEquals(listOf("Max", "IronSource"), prebids.map { it.get("network").asString })
        assertEquals("ban-max-1", prebids[0].getAsJsonObject("params").get("instance_id").asString)
        // The second entry's params include buyer_uid, the server-bidding token.
        assertTrue(prebids[1].getAsJsonObject("params").has("buyer_uid"))
        // The back end priced the MAX instance with that bid.
        val max = banner.loadResult!!.instances.single { it.id == "ban-max-1" }
        // informationEcpm equals the ecpm sent in the prebid, and a set successEcpm shows this
        // instance won the load.
        assertEquals(prebids[0].get("ecpm").asFloat, max.informationEcpm)
        assertTrue(max.successEcpm != null)
        // Back to 0.001, which the rewarded test's comment expects as a bid of eCPM 1.0.
        com.applovin.impl.AdScreen.revenue = 0.001

        // Custom position: x/y are dp from the top-left corner.
        BannerProxy.show(bannerId, 10, 20)
        // show posts its layout change to the main thread; idling applies it before the params are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        // The same view object as before, so show repositions the existing banner rather than
        // adding a new one.
        val params = bannerView.layoutParams as FrameLayout.LayoutParams
        val density = android.content.res.Resources.getSystem().displayMetrics.density
        assertEquals(Gravity.LEFT or Gravity.TOP, params.gravity)
        assertEquals((10 * density).toInt(), params.leftMargin)
        assertEquals((20 * density).toInt(), params.topMargin)

        // Hidden, then destroyed: removed from the activity, later calls do nothing.
        BannerProxy.hide(bannerId)
        // Each call takes effect only after the main Looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, bannerView.visibility)
        BannerProxy.destroy(bannerId)
        shadowOf(Looper.getMainLooper()).idle()
        // A null parent means the view was taken out of the activity's content.
        assertEquals(null, bannerView.parent)
        // Show on a destroyed id: the test passes only if this call returns without throwing.
        BannerProxy.show(bannerId)
    }

    @Test
    fun debuggingSuiteShowsItsNotInitializedScreensThenTheSessionsReportNetworksPrivacyAndEvents() {
        // Captured in setUp before init; the list must contain all five texts.
        assertTrue(suiteBeforeInit.containsAll(listOf("Integration report", "SdkNotInitialized", "Network under test", "Privacy", "Not available")))

        // Uses the shared Recorder as listener; only what the load leaves in the SDK's
        // repositories is checked.
        InterstitialProxy.load(InterstitialProxy.create(activity, "stub-interstitial", false, false, unity), null)
        // Polls the two repositories behind the suite until there are mediation results and some
        // event has a loadResult, which later supplies the "Loaded" row.
        waitFor("suite init and a loaded event") {
            XMediatorDependencies.mediationRepository.list().isNotEmpty() &&
                XMediatorDependencies.eventViewerRepository.value.list().value.any { it.loadResult != null }
        }
        // A new suite activity opened after init, unlike suiteBeforeInit.
        val suite = openSuite()
        waitFor("the suite's sections") {
            val texts = textsIn(suite.window.decorView)
            // Polled because the suite fills its sections asynchronously.
            texts.containsAll(listOf("SdkSucceeded", "A/B tests", "Consent unknown", "stub-interstitial")) && texts.any { it.contains(" · adapter ") }
        }
        val texts = textsIn(suite.window.decorView)
        // zipWithNext pairs each text with the one after it; a pair whose second text contains " ·
        // adapter " marks its first text as a network name. Views are walked in tree order, so the
        // names keep the order the suite shows them in.
        assertEquals(listOf("Max", "MaxPostbid", "IronSource", "PrebidMobile"), texts.zipWithNext().filter { it.second.contains(" · adapter ") }.map { it.first })
        assertTrue(texts.containsAll(listOf("Network under test", "Tap to test only this network", "Privacy", "Ad events")))

        // Clicking the first event row that shows "Loaded" opens a dialog; idling lets the dialog
        // show before getLatestAlertDialog reads it.
        allViews(suite.window.decorView).first { it is ViewerEventView && textsIn(it).contains("Loaded") }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(textsIn(ShadowAlertDialog.getLatestAlertDialog().window!!.decorView).any { it.startsWith("eCPM: ") })
        // suiteOnShake was set in setUp by the accelerometer event.
        assertEquals(DebuggingSuiteActivity::class.java.name, suiteOnShake)
    }

    /** Opens the suite the way Unity does, from its own thread, and starts the activity asked for. */
    private fun openSuite(): Activity {
        // join makes sure openDebuggerSuite has returned; idling then runs anything it posted,
        // after which nextStartedActivity holds the intent it started.
        thread { XMediatorSdkProxy.openDebuggerSuite(activity) }.join()
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(activity).nextStartedActivity
        // Built from that intent so the suite starts exactly as the proxy asked; the second idle
        // lets its first posted work run.
        val suite = Robolectric.buildActivity(DebuggingSuiteActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return suite
    }

    @Test
    fun placementKeyedInterstitialsLoadAndShowThroughTheAdsFacade() {
        // Synchronized because listener calls can come from other threads.
        val events = Collections.synchronizedList(mutableListOf<String>())
        // The facade keyed by placement id, not by the instance ids the proxies return.
        val ads = DIComponent.provideInterstitialAds()
        ads.addListener(object : InterstitialAds.Listener {
            override fun onDismissed(placementId: String) { events += "dismissed:$placementId" }
            override fun onFailedToShow(placementId: String, showError: ShowError) { events += "failedToShow:$placementId" }
            override fun onShowed(placementId: String) { events += "showed:$placementId" }
        })
        ads.show("stub-interstitial", activity)
        // Checked without waiting: for a placement never loaded, onFailedToShow has already run by
        // the time show returns.
        assertEquals(listOf("failedToShow:stub-interstitial"), events.toList())

        ads.load("stub-interstitial")
        // load only starts loading, so readiness is polled.
        waitFor("placement ready") { ads.isReady("stub-interstitial") }
        ads.show("stub-interstitial", activity)
        waitFor("shown") { "showed:stub-interstitial" in events }

        // Once dismissed, the placement loads a fresh ad and is ready again.
        tap(activity, "applovin_close")
        waitFor("dismissed") { "dismissed:stub-interstitial" in events }
        // No second load is issued, so being ready again means the facade reloaded the placement
        // on its own after the dismissal.
        waitFor("placement ready again") { ads.isReady("stub-interstitial") }
    }

    /**
     * Texts in depth-first order, parent before children and children by index; the network-name
     * check in the suite test relies on this order.
     */
    private fun textsIn(view: View): List<String> = allViews(view).filterIsInstance<TextView>().map { it.text.toString() }

    /**
     * Pre-order walk: the view itself, then the subtree of each child in turn.
     */
    private fun allViews(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { allViews(view.getChildAt(it)) } else emptyList()

    /**
     * The last child of android.R.id.content, which is the banner only if the banner was the most
     * recent view added.
     */
    private fun bannerViewIn(activity: Activity): View {
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        return content.getChildAt(content.childCount - 1)
    }
}
