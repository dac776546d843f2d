/*
 * Tests the MAX post-bid network, which loads ads by "adunit_id" instead of from a bid. setUp
 * clears the shared SDK state and initializes the network with an SDK key, so every test starts
 * initialized. The first test checks banner, interstitial and rewarded callback order. The second
 * checks that an APS response set with MaxMediationAPS for a slot reaches one load only. The third
 * covers refusals and a failed child-directed initialize. The rewarded ad is shown through
 * ShowableFromAdSpace.onShowed with an ad-space name rather than show.
 */
package com.drabenex.xmediator.mediation.applovin

import android.app.Activity
import android.app.Application
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.Events
import com.drabenex.xmediator.mediation.applovin.max.aps.MaxMediationAPS
import com.drabenex.xmediator.mediation.content
import com.drabenex.xmediator.mediation.failure
import com.drabenex.xmediator.mediation.get
import com.drabenex.xmediator.mediation.idleMain
import com.drabenex.xmediator.mediation.networkByName
import com.drabenex.xmediator.mediation.resetStatic
import com.drabenex.xmediator.mediation.runOnMain
import com.drabenex.xmediator.mediation.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class XMediatorMaxPostbidMediationNetworkTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var activity: Activity
    private lateinit var network: MediationNetwork

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        resetStatic("com.drabenex.xmediator.mediation.applovin.internal.AppLovinSdkManager", "currentParams", null)
        network = networkByName("com.drabenex.xmediator.mediation.applovin.XMediatorMaxPostbidMediationNetwork")
        // The third test shows that a later failed initialize leaves this initialization in place.
        runOnMain { network.initialize(mapOf("sdk_key" to "max-key"), app, WeakReference(activity)) }
    }

    @After
    fun tearDown() {
        // The SDK stand-in keeps the first Application it saw; leave none behind for later tests.
        resetStatic("com.applovin.sdk.AppLovinSdk", "instance", null)
    }

    @Test
    fun loadsAndShowsBannerInterstitialAndRewardedByAdUnit() {
        val activityRef = WeakReference(activity)
        val banner = runOnMain { network.createBannerAdapter(BannerSize.Phone, mapOf("adunit_id" to "pob-banner"), app, activityRef) }.get()
        // Only the show listener is the recorder itself; the load listener is the wrapper set
        // below.
        val bannerEvents = Events().also { banner.showListener = it }
        // The host attaches the view it reads when the load is reported.
        var loadedView: View? = null
        // Delegation to bannerEvents forwards onFailedToLoad and every other method, so the
        // recorder still sees every load callback; only onLoaded is overridden.
        banner.loadListener = object : LoadableListener by bannerEvents {
            override fun onLoaded(loadInfo: AdapterLoadInfo) {
                loadedView = banner.view
                bannerEvents.onLoaded(loadInfo)
            }
        }
        banner.load()
        idleMain()
        // If onLoaded never ran, loadedView is still null and addView throws, failing the test.
        content(activity).addView(loadedView)
        tap(activity, "applovin_ad")
        // The post-bid banner reports an impression before the click and no showed.
        assertEquals(listOf("loaded", "impression", "clicked"), bannerEvents.seen)

        val interstitial = runOnMain { network.createInterstitialAdapter(mapOf("adunit_id" to "pob-inter"), app, activityRef) }.get()
        val interstitialEvents = Events().also { interstitial.loadListener = it; interstitial.showListener = it }
        interstitial.load()
        idleMain()
        interstitial.show(activity)
        tap(activity, "applovin_close")
        assertEquals(listOf("loaded", "showed", "impression", "dismissed"), interstitialEvents.seen)

        val rewarded = runOnMain { network.createRewardedAdapter(mapOf("adunit_id" to "pob-rewarded"), app, activityRef) }.get()
        val rewardedEvents = Events().also { rewarded.loadListener = it; rewarded.showListener = it; rewarded.rewardListener = it }
        rewarded.load()
        idleMain()
        (rewarded as ShowableFromAdSpace).onShowed(activity, "shop")
        tap(activity, "applovin_close")
        assertEquals(listOf("loaded", "showed", "impression", "reward", "dismissed"), rewardedEvents.seen)
    }

    @Test
    fun apsResponseReachesOnlyTheNextLoadOfItsSlot() {
        // aps_slot_id ties each load on this ad unit to the slot whose APS result is set below.
        val params = mapOf("adunit_id" to "pob-aps", "aps_slot_id" to "aps-slot")
        // Builds a new interstitial from the same params on each call, loads it, and returns the
        // sub-network from its load info, or null if no load was reported.
        fun loadedNetwork(): String? {
            val adapter = runOnMain { network.createInterstitialAdapter(params, app, WeakReference(activity)) }.get()
            val events = Events().also { adapter.loadListener = it }
            adapter.load()
            idleMain()
            return events.loadInfo?.subNetwork
        }
        // One response is set for aps-slot. The first load reports APS, and the second reports
        // AppLovin because the response was used up.
        MaxMediationAPS.setAdResponse("aps-slot", Any())
        assertEquals("APS", loadedNetwork())
        assertEquals("AppLovin", loadedNetwork())
        // After an error is set for the slot, the load also reports AppLovin.
        MaxMediationAPS.setAdError("aps-slot", "no bid")
        assertEquals("AppLovin", loadedNetwork())
    }

    @Test
    fun refusesMissingAdUnitMissingActivityAndChildren() {
        // aps_slot_id alone, without adunit_id, is InvalidConfiguration.
        assertEquals(AdapterLoadError.InvalidConfiguration,
            runOnMain { network.createRewardedAdapter(mapOf("aps_slot_id" to "x"), app, WeakReference(activity)) }.failure())
        // With a null activity reference, the Mrec banner is refused when the adapter is created,
        // before any load.
        assertEquals(AdapterLoadError.RequestFailed(errorName = "MISSING_ACTIVITY"),
            runOnMain { network.createBannerAdapter(BannerSize.Mrec, mapOf("adunit_id" to "pob-banner"), app, WeakReference(null)) }.failure())
        val childDirected = runOnMain {
            network.initialize(mapOf("sdk_key" to "max-key", "com_weldedor_xmediator_is_child_directed" to true), app, WeakReference(activity))
        }
        // The child-directed initialize fails with adapter code 100200, yet isInitialized with the
        // original key still returns true.
        assertEquals(100200, (childDirected.failure() as AdapterLoadError.RequestFailed).adapterCode)
        assertEquals(Either.Success<AdapterLoadError, Boolean>(true), runOnMain { network.isInitialized(mapOf("sdk_key" to "max-key"), app) })
    }
}
