/*
 * Runs the LevelPlay mediation network end to end under Robolectric. The network object is found
 * by class name, initialized with an app key, and asked for banner, interstitial and rewarded
 * adapters. An Events listener records each adapter's callbacks in order. Every network call goes
 * through runOnMain, and idleMain drains the main looper after each load, so posted callbacks have
 * fired before the recorded events are compared. Setup clears two static fields first, so one
 * test's SDK start or stored app key does not decide the next test's outcome.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.Events
import com.drabenex.xmediator.mediation.content
import com.drabenex.xmediator.mediation.failure
import com.drabenex.xmediator.mediation.get
import com.drabenex.xmediator.mediation.idleMain
import com.drabenex.xmediator.mediation.levelplay.aps.LevelPlayMediationAPS
import com.drabenex.xmediator.mediation.networkByName
import com.drabenex.xmediator.mediation.resetStatic
import com.drabenex.xmediator.mediation.runOnMain
import com.drabenex.xmediator.mediation.tap
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class XMediatorLevelPlayMediationTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var activity: Activity
    private lateinit var network: MediationNetwork

    @Before
    fun setUp() {
        // setup() takes the activity through create, start and resume, so adapters get a live
        // activity through their WeakReference.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // One ironSource SDK per process: start each test before any IronSource or LevelPlay init.
        resetStatic("com.drabenex.xmediator.mediation.ironsource.IronSourceSdkInitChecker", "initializationClass", null)
        resetStatic("com.drabenex.xmediator.mediation.levelplay.LevelPlayInitializer", "lastAppKey", null)
        network = networkByName("com.drabenex.xmediator.mediation.levelplay.XMediatorLevelPlayMediation")
    }

    /**
     * Returns the Either from initialize, so tests can compare it to Success or call failure() on
     * it; "lp-key" is also the key that isInitialized is asked about below.
     */
    private fun initialize() =
        runOnMain { network.initialize(mapOf("app_key" to "lp-key", "adapter_user_id" to "user-1"), app, WeakReference(activity)) }

    @Test
    fun initializesThenLoadsAndShowsBannerInterstitialAndRewarded() {
        val activityRef = WeakReference(activity)
        assertEquals(Either.Success<AdapterLoadError, Unit>(Unit), initialize())
        assertEquals(Either.Success<AdapterLoadError, Boolean>(true), runOnMain { network.isInitialized(mapOf("app_key" to "lp-key"), app) })

        val banner = runOnMain {
            // The "_pf" value "5.0" comes back twice in the assertions below: as 5.0f under
            // reported_ecpm in the load info's auction data, and as the impression's ecpm.
            network.createBannerAdapter(BannerSize.Phone, mapOf("adunit_id" to "lp-banner", "_pf" to "5.0"), app, activityRef)
        }.get()
        // One Events object is both the load and the show listener, so every callback lands in a
        // single ordered seen list.
        val bannerEvents = Events().also { banner.loadListener = it; banner.showListener = it }
        banner.load()
        idleMain()
        // The banner view must be inside the activity's content before tap can find the view
        // tagged "ironsource_ad". A banner reports no showed or dismissed event, only loaded,
        // impression and clicked.
        content(activity).addView(banner.view)
        tap(activity, "ironsource_ad")
        assertEquals(listOf("loaded", "impression", "clicked"), bannerEvents.seen)
        assertEquals(5.0f, bannerEvents.loadInfo?.auctionData?.get("reported_ecpm"))
        assertEquals(5.0f, bannerEvents.impression!!.ecpm, 0.001f)
        banner.destroy()

        val interstitial = runOnMain { network.createInterstitialAdapter(mapOf("adunit_id" to "lp-inter"), app, activityRef) }.get()
        val interstitialEvents = Events().also { interstitial.loadListener = it; interstitial.showListener = it }
        interstitial.load()
        idleMain()
        interstitial.show(activity)
        tap(activity, "ironsource_ad")
        tap(activity, "ironsource_close")
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitialEvents.seen)

        val rewarded = runOnMain { network.createRewardedAdapter(mapOf("adunit_id" to "lp-rewarded"), app, activityRef) }.get()
        val rewardedEvents = Events().also { rewarded.loadListener = it; rewarded.showListener = it; rewarded.rewardListener = it }
        rewarded.load()
        idleMain()
        (rewarded as ShowableFromAdSpace).onShowed(activity, "shop")
        tap(activity, "ironsource_close")
        assertEquals(listOf("loaded", "showed", "impression", "reward", "dismissed"), rewardedEvents.seen)
    }

    @Test
    fun apsResponseReachesOnlyTheNextLoadOfItsSlotAndFormat() {
        initialize()
        // Each call builds a fresh interstitial adapter for slot "lp-slot", loads it and returns
        // which sub-network filled it.
        fun loadedNetwork(): String? {
            val adapter = runOnMain {
                network.createInterstitialAdapter(mapOf("adunit_id" to "lp-aps", "aps_slot_id" to "lp-slot"), app, WeakReference(activity))
            }.get()
            val events = Events().also { adapter.loadListener = it }
            adapter.load()
            idleMain()
            return events.loadInfo?.subNetwork
        }
        // A rewarded response for the same slot leaves the interstitial load with ironSource. The
        // interstitial response is taken by the next load only, which reports APS, and the load
        // after that is back to ironSource.
        LevelPlayMediationAPS.setRewardedResponse("lp-slot", JSONObject().put("bid", "rewarded"))
        assertEquals("ironSource", loadedNetwork())
        LevelPlayMediationAPS.setInterstitialResponse("lp-slot", JSONObject().put("bid", "interstitial"))
        assertEquals("APS", loadedNetwork())
        assertEquals("ironSource", loadedNetwork())
    }

    @Test
    fun refusesBadConfigurationAnotherKeyAnEarlierIronSourceAndNoActivity() {
        assertEquals(AdapterLoadError.InvalidConfiguration, runOnMain { network.initialize(emptyMap(), app, WeakReference(activity)) }.failure())
        initialize()
        // Once the network is initialized with "lp-key", asking about "other-key" gives
        // ReInitialization. A rewarded config holding only app_key, with no adunit_id, is refused
        // as InvalidConfiguration.
        assertEquals(AdapterLoadError.ReInitialization, runOnMain { network.isInitialized(mapOf("app_key" to "other-key"), app) }.failure())
        assertEquals(AdapterLoadError.InvalidConfiguration,
            runOnMain { network.createRewardedAdapter(mapOf("app_key" to "lp-key"), app, WeakReference(activity)) }.failure())

        // An empty WeakReference still yields an adapter; the missing activity only surfaces when
        // load() reports RequestFailed named MISSING_ACTIVITY.
        val banner = runOnMain { network.createBannerAdapter(BannerSize.Mrec, mapOf("adunit_id" to "lp-banner"), app, WeakReference(null)) }.get()
        val bannerEvents = Events().also { banner.loadListener = it }
        banner.load()
        assertEquals(AdapterLoadError.RequestFailed(errorName = "MISSING_ACTIVITY"), bannerEvents.loadError)

        // Clearing the checker again lets the plain ironSource network start the SDK with its own
        // key. LevelPlay's initialize is then refused with ReInitialization, even with the same
        // "lp-key" it used earlier in this test.
        resetStatic("com.drabenex.xmediator.mediation.ironsource.IronSourceSdkInitChecker", "initializationClass", null)
        val ironSource: MediationNetwork = networkByName("com.drabenex.xmediator.mediation.ironsource.XMediatorIronSourceMediationNetwork")
        runOnMain { ironSource.initialize(mapOf("app_key" to "irs-key"), app, WeakReference(activity)) }
        assertEquals(AdapterLoadError.ReInitialization, initialize().failure())
    }
}
