/*
 * Drives the Prebid Mobile mediation network under Robolectric with a bid map whose
 * custom_targeting holds the ad markup under bid_adm. Banner callbacks come from taps on the view
 * in the test activity. Interstitial and rewarded ads show in PrebidMobileRenderActivity, which
 * the test builds from the intent the adapter started. Events records callbacks in order, and the
 * second test checks where a missing key, a missing activity and an empty creative each fail.
 */
package com.drabenex.xmediator.mediation.prebid_mobile

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.Events
import com.drabenex.xmediator.mediation.content
import com.drabenex.xmediator.mediation.failure
import com.drabenex.xmediator.mediation.get
import com.drabenex.xmediator.mediation.idleMain
import com.drabenex.xmediator.mediation.networkByName
import com.drabenex.xmediator.mediation.prebid_mobile.activity.PrebidMobileRenderActivity
import com.drabenex.xmediator.mediation.runOnMain
import com.drabenex.xmediator.mediation.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.prebid.mobile.PrebidMobile
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class XMediatorPrebidMobileMediationNetworkTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var activity: Activity
    private lateinit var network: MediationNetwork
    /**
     * One bid serves all three formats. Without a bid_adm key, adapter creation fails; with an
     * empty one, the load fails.
     */
    private val bid = mapOf("custom_targeting" to mapOf("bid_adm" to "<p>Prebid creative</p>"))

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        network = networkByName("com.drabenex.xmediator.mediation.prebid_mobile.XMediatorPrebidMobileMediationNetwork")
    }

    /** Shows the ad the way the adapter launches it: in the render activity. */
    private fun showInRenderActivity(adapter: InterstitialAdapter): Activity {
        adapter.show(activity)
        // Robolectric records startActivity without launching it, so nextStartedActivity takes the
        // adapter's intent and the render activity is built from it and resumed. Each call
        // consumes one recorded intent.
        val render = Robolectric.buildActivity(PrebidMobileRenderActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        idleMain()
        return render
    }

    @Test
    fun initializesThenLoadsAndShowsBannerInterstitialAndRewardedFromTheBid() {
        val activityRef = WeakReference(activity)
        // Server numbers arrive as Double.
        assertEquals(Either.Success<AdapterLoadError, Unit>(Unit),
            runOnMain { network.initialize(mapOf("banner_timeout" to 5000.0), app, activityRef) })
        // The Double 5000.0 from the config ends up as PrebidMobile's Long bannerTimeout of 5000.
        assertEquals(5000L, PrebidMobile.bannerTimeout)
        // Once initialize has succeeded, isInitialized answers true even with an empty map.
        assertEquals(Either.Success<AdapterLoadError, Boolean>(true), runOnMain { network.isInitialized(emptyMap(), app) })

        val banner = runOnMain { network.createBannerAdapter(BannerSize.Phone, bid, app, activityRef) }.get()
        val bannerEvents = Events().also { banner.loadListener = it; banner.showListener = it }
        banner.load()
        idleMain()
        content(activity).addView(banner.view)
        tap(activity, "prebid_ad")
        assertEquals(listOf("loaded", "impression", "clicked"), bannerEvents.seen)

        val interstitial = runOnMain { network.createInterstitialAdapter(bid, app, activityRef) }.get()
        val interstitialEvents = Events().also { interstitial.loadListener = it; interstitial.showListener = it }
        interstitial.load()
        idleMain()
        val interstitialScreen = showInRenderActivity(interstitial)
        tap(interstitialScreen, "prebid_ad")
        tap(interstitialScreen, "prebid_close")
        // This interstitial reports no impression event, only loaded, showed, clicked and
        // dismissed, and tapping close finishes the render activity.
        assertEquals(listOf("loaded", "showed", "clicked", "dismissed"), interstitialEvents.seen)
        assertTrue(interstitialScreen.isFinishing)

        val rewarded = runOnMain { network.createRewardedAdapter(bid, app, activityRef) }.get()
        val rewardedEvents = Events().also { rewarded.loadListener = it; rewarded.showListener = it; rewarded.rewardListener = it }
        rewarded.load()
        idleMain()
        val rewardedScreen = showInRenderActivity(rewarded)
        // Destroying the earlier ad while this one shows leaves this one its events.
        runOnMain { interstitial.destroy() }
        tap(rewardedScreen, "prebid_close")
        // The rewarded list has reward before dismissed although only close was tapped, and it
        // keeps its events after the interstitial was destroyed.
        assertEquals(listOf("loaded", "showed", "reward", "dismissed"), rewardedEvents.seen)
    }

    @Test
    fun failsWithoutAdmActivityOrCreative() {
        // A custom_targeting map without bid_adm fails at adapter creation with code 100100,
        // before any load.
        assertEquals(AdapterLoadError.RequestFailed(100100),
            runOnMain { network.createInterstitialAdapter(mapOf("custom_targeting" to mapOf("other" to "x")), app, WeakReference(activity)) }.failure())

        // A missing activity is not checked at creation; load() then reports Unexpected.
        val noActivity = runOnMain { network.createRewardedAdapter(bid, app, WeakReference(null)) }.get()
        val noActivityEvents = Events().also { noActivity.loadListener = it }
        noActivity.load()
        assertEquals(AdapterLoadError.Unexpected, noActivityEvents.loadError)

        val noCreative = runOnMain {
            // An empty bid_adm passes creation and fails only once the load runs, with code 100102
            // and the errorName internal_no_creative_in_the_bid.
            network.createInterstitialAdapter(mapOf("custom_targeting" to mapOf("bid_adm" to "")), app, WeakReference(activity))
        }.get()
        val noCreativeEvents = Events().also { noCreative.loadListener = it }
        noCreative.load()
        idleMain()
        val error = noCreativeEvents.loadError as AdapterLoadError.RequestFailed
        assertEquals(100102 to "internal_no_creative_in_the_bid", error.adapterCode to error.errorName)
    }
}
