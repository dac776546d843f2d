/*
 * Tests the IronSource network, loaded by class name. It is initialized with an app key, and its
 * ServerBidderNetwork side is asked for server params that hold a buyer token. Its banner,
 * interstitial and rewarded adapters are keyed by "instance_id" and use views tagged
 * "ironsource_ad" and "ironsource_close". IronSourceSdkInitChecker.initializationClass lives for
 * the whole process, so setUp clears it before every test, and every test builds its own network.
 * The second test covers server bidding before initialize, an empty app key, a second key, a
 * missing instance_id, and two adapters loading one instance.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.mediation.Events
import com.drabenex.xmediator.mediation.content
import com.drabenex.xmediator.mediation.failure
import com.drabenex.xmediator.mediation.get
import com.drabenex.xmediator.mediation.idleMain
import com.drabenex.xmediator.mediation.networkByName
import com.drabenex.xmediator.mediation.resetStatic
import com.drabenex.xmediator.mediation.runOnMain
import com.drabenex.xmediator.mediation.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class XMediatorIronSourceMediationNetworkTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // IronSource and LevelPlay share one SDK per process: whichever initializes first owns it.
        resetStatic("com.drabenex.xmediator.mediation.ironsource.IronSourceSdkInitChecker", "initializationClass", null)
    }

    /**
     * Each call builds a new network through the no-arg constructor.
     */
    private fun network(): MediationNetwork =
        networkByName("com.drabenex.xmediator.mediation.ironsource.XMediatorIronSourceMediationNetwork")

    @Test
    fun initializesBidsAndLoadsAndShowsBannerInterstitialAndRewarded() {
        val network = network()
        val activityRef = WeakReference(activity)
        assertEquals(Either.Success<AdapterLoadError, Unit>(Unit), runOnMain { network.initialize(mapOf("app_key" to "irs-key"), app, activityRef) })
        assertEquals(Either.Success<AdapterLoadError, Boolean>(true), runOnMain { network.isInitialized(mapOf("app_key" to "irs-key"), app) })
        // getValue throws if buyer_uid is missing, so the test fails unless the server params
        // carry a token.
        val token = runOnMain { (network as ServerBidderNetwork).createInterstitialServerBidderAdapter().get().getServerParams() }
            .get().params.getValue("buyer_uid")
        assertTrue(token.isNotBlank())

        val banner = runOnMain { network.createBannerAdapter(BannerSize.Phone, mapOf("instance_id" to "irs-banner"), app, activityRef) }.get()
        val bannerEvents = Events().also { banner.loadListener = it; banner.showListener = it }
        banner.load()
        idleMain()
        content(activity).addView(banner.view)
        tap(activity, "ironsource_ad")
        assertEquals(listOf("loaded", "showed", "clicked"), bannerEvents.seen)
        banner.destroy()

        // The server's bid comes back as the payload: the bidding API loads it.
        val interstitial = runOnMain {
            // The payload is built from the token, in the form the server would send back with its
            // bid.
            network.createInterstitialAdapter(mapOf("instance_id" to "irs-inter", "payload" to "adm-for-$token"), app, activityRef)
        }.get()
        val interstitialEvents = Events().also { interstitial.loadListener = it; interstitial.showListener = it }
        interstitial.load()
        idleMain()
        // A load from a payload goes through bidding and carries an auctionId in its load info.
        assertNotNull(interstitialEvents.loadInfo?.auctionId)
        interstitial.show(activity)
        tap(activity, "ironsource_ad")
        tap(activity, "ironsource_close")
        assertEquals(listOf("loaded", "showed", "clicked", "dismissed"), interstitialEvents.seen)

        val rewarded = runOnMain { network.createRewardedAdapter(mapOf("instance_id" to "irs-rewarded"), app, activityRef) }.get()
        val rewardedEvents = Events().also { rewarded.loadListener = it; rewarded.showListener = it; rewarded.rewardListener = it }
        rewarded.load()
        idleMain()
        // The rewarded ad is ready after its load, before show is called.
        assertTrue(rewarded.isReady())
        rewarded.show(activity)
        tap(activity, "ironsource_close")
        assertEquals(listOf("loaded", "showed", "reward", "dismissed"), rewardedEvents.seen)
    }

    @Test
    fun refusesBadConfigurationAnotherKeyNoTokenAndABusyInstance() {
        val network = network()
        val activityRef = WeakReference(activity)
        // Server bidding before any initialize fails with AdapterLoadError.Initialization.
        assertEquals(AdapterLoadError.Initialization,
            runOnMain { (network as ServerBidderNetwork).createBannerServerBidderAdapter().get().getServerParams() }.failure())
        // An empty app_key is refused as InvalidConfiguration.
        assertEquals(AdapterLoadError.InvalidConfiguration, runOnMain { network.initialize(mapOf("app_key" to ""), app, activityRef) }.failure())
        runOnMain { network.initialize(mapOf("app_key" to "irs-key"), app, activityRef) }
        // Once initialize has run with irs-key, isInitialized with another key returns
        // ReInitialization.
        assertEquals(AdapterLoadError.ReInitialization, runOnMain { network.isInitialized(mapOf("app_key" to "other-key"), app) }.failure())
        // A payload without instance_id cannot create an adapter.
        assertEquals(AdapterLoadError.InvalidConfiguration,
            runOnMain { network.createInterstitialAdapter(mapOf("payload" to "adm"), app, activityRef) }.failure())

        // Two interstitials share irs-busy. The first load holds the instance, so the second
        // reports RequestFailed with no adapter code and the name "ALREADY_LOADED".
        val first = runOnMain { network.createInterstitialAdapter(mapOf("instance_id" to "irs-busy"), app, activityRef) }.get()
        val second = runOnMain { network.createInterstitialAdapter(mapOf("instance_id" to "irs-busy"), app, activityRef) }.get()
        val secondEvents = Events().also { second.loadListener = it }
        first.load()
        second.load()
        idleMain()
        assertEquals(AdapterLoadError.RequestFailed(null, "ALREADY_LOADED"), secondEvents.loadError)
        first.destroy()
    }
}
