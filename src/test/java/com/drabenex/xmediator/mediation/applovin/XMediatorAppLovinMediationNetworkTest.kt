/*
 * Drives the AppLovin zone network, loaded by class name, through initialize, isInitialized and
 * its banner, interstitial and rewarded adapters, checking the order of callbacks each adapter
 * reports. Every adapter is wired to an Events recorder and loaded. idleMain then runs its posted
 * callbacks, and the ad is shown and tapped through views tagged "applovin_ad" and
 * "applovin_close". AppLovinSdkManager.currentParams and AppLovinSdk.instance live for the whole
 * process, so setUp and tearDown clear them by reflection around every test. The second test
 * covers the refusals: a blank or missing setting, a child-directed flag, a second SDK key, and
 * two adapters on one zone.
 */
package com.drabenex.xmediator.mediation.applovin

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.Events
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
class XMediatorAppLovinMediationNetworkTest {

    /**
     * This Application is passed to every network call, together with a weak reference to the
     * activity.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var activity: Activity
    private lateinit var network: MediationNetwork

    @Before
    fun setUp() {
        // setup() takes the activity through create, start and resume, so it has a window and a
        // content view that ad views can be added to and tapped in.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The SDK manager is one per process, shared with the MAX networks: start each test fresh.
        resetStatic("com.drabenex.xmediator.mediation.applovin.internal.AppLovinSdkManager", "currentParams", null)
        network = networkByName("com.drabenex.xmediator.mediation.applovin.XMediatorAppLovinMediationNetwork")
    }

    @After
    fun tearDown() {
        // The SDK stand-in keeps the first Application it saw; leave none behind for later tests.
        resetStatic("com.applovin.sdk.AppLovinSdk", "instance", null)
    }

    @Test
    fun initializesThenLoadsAndShowsZoneBannerInterstitialAndRewarded() {
        // One map serves every call: sdk_key is what initialize reads, and zone_id is what the
        // adapters need.
        val params = mapOf("sdk_key" to "applovin-key", "zone_id" to "zone-1")
        val activityRef = WeakReference(activity)
        // runOnMain runs the suspending call on the test thread and keeps idling the main looper
        // until the call completes.
        assertEquals(Either.Success<AdapterLoadError, Unit>(Unit), runOnMain { network.initialize(params, app, activityRef) })
        assertEquals(Either.Success<AdapterLoadError, Boolean>(true), runOnMain { network.isInitialized(params, app) })

        // No show call is made for the banner, yet the recorded order includes "showed" between
        // the load and the click, once its view is attached and tapped.
        val banner = runOnMain { network.createBannerAdapter(BannerSize.Phone, params, app, activityRef) }.get()
        val bannerEvents = Events().also { banner.loadListener = it; banner.showListener = it }
        banner.load()
        idleMain()
        content(activity).addView(banner.view)
        tap(activity, "applovin_ad")
        assertEquals(listOf("loaded", "showed", "clicked"), bannerEvents.seen)

        val interstitial = runOnMain { network.createInterstitialAdapter(params, app, activityRef) }.get()
        val interstitialEvents = Events().also { interstitial.loadListener = it; interstitial.showListener = it }
        interstitial.load()
        idleMain()
        // Tapping the ad and then the close view yields clicked and then dismissed, after showed.
        interstitial.show(activity)
        tap(activity, "applovin_ad")
        tap(activity, "applovin_close")
        assertEquals(listOf("loaded", "showed", "clicked", "dismissed"), interstitialEvents.seen)

        val rewarded = runOnMain { network.createRewardedAdapter(params, app, activityRef) }.get()
        val rewardedEvents = Events().also { rewarded.loadListener = it; rewarded.showListener = it; rewarded.rewardListener = it }
        rewarded.load()
        idleMain()
        rewarded.show(activity)
        // Only the close view is tapped, and the reward must be reported before dismissed.
        tap(activity, "applovin_close")
        assertEquals(listOf("loaded", "showed", "reward", "dismissed"), rewardedEvents.seen)
    }

    @Test
    fun refusesBadConfigurationAnotherKeyChildDirectedAndABusyZone() {
        val activityRef = WeakReference(activity)
        // A key made only of a space is refused, so blank keys count as invalid, not just empty
        // ones.
        assertEquals(AdapterLoadError.InvalidConfiguration, runOnMain { network.initialize(mapOf("sdk_key" to " "), app, activityRef) }.failure())
        // Without zone_id, the interstitial adapter is not created, even though sdk_key is
        // present.
        assertEquals(AdapterLoadError.InvalidConfiguration,
            runOnMain { network.createInterstitialAdapter(mapOf("sdk_key" to "applovin-key"), app, activityRef) }.failure())

        // The child-directed flag makes initialize fail with RequestFailed, adapter code 100200
        // and name "coppa_not_supported".
        val childDirected = runOnMain {
            network.initialize(mapOf("sdk_key" to "applovin-key", "com_weldedor_xmediator_is_child_directed" to true), app, activityRef)
        }.failure() as AdapterLoadError.RequestFailed
        assertEquals(100200 to "coppa_not_supported", childDirected.adapterCode to childDirected.errorName)

        // Once initialize has run with applovin-key, isInitialized with a different key returns
        // ReInitialization instead of true.
        runOnMain { network.initialize(mapOf("sdk_key" to "applovin-key"), app, activityRef) }
        assertEquals(AdapterLoadError.ReInitialization, runOnMain { network.isInitialized(mapOf("sdk_key" to "other-key"), app) }.failure())

        // Two rewarded adapters share busy-zone. The first load holds the zone, so the second load
        // is reported through its listener as RequestFailed "ALREADY_LOADED".
        val params = mapOf("sdk_key" to "applovin-key", "zone_id" to "busy-zone")
        val first = runOnMain { network.createRewardedAdapter(params, app, activityRef) }.get()
        val second = runOnMain { network.createRewardedAdapter(params, app, activityRef) }.get()
        val secondEvents = Events().also { second.loadListener = it }
        first.load()
        second.load()
        idleMain()
        assertEquals(AdapterLoadError.RequestFailed(errorName = "ALREADY_LOADED"), secondEvents.loadError)
        first.destroy()
    }
}
