/*
 * Tests the MAX network in its client-bidding role. Cast to ClientBidderNetwork, the same object
 * runs a bid for an ad unit. The bid's adapterParams are then given to createInterstitialAdapter,
 * createRewardedAdapter or createBannerAdapter to show the ad already loaded. Assertions cover the
 * bid's ecpm, notify params and network name, the sub-network in the load info, and callback order
 * including the impression and its ecpm. The second test covers refusals: no activity, params that
 * hold no loader, zero revenue unless the accept-no-ecpm option is set, an ad unit already held by
 * another bid, and a child-directed flag.
 */
package com.drabenex.xmediator.mediation.applovin

import android.app.Activity
import android.app.Application
import com.applovin.impl.AdScreen
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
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
class XMediatorMaxMediationNetworkTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var activity: Activity
    private lateinit var network: MediationNetwork
    private lateinit var bidder: ClientBidderNetwork

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        resetStatic("com.drabenex.xmediator.mediation.applovin.internal.AppLovinSdkManager", "currentParams", null)
        network = networkByName("com.drabenex.xmediator.mediation.applovin.XMediatorMaxMediationNetwork")
        // The bidder is the network object itself, seen through ClientBidderNetwork.
        bidder = network as ClientBidderNetwork
    }

    /**
     * Every bid slot uses BidType.VAST and two nulls; only the ad type and the ad unit change
     * between calls.
     */
    private fun slot(adType: AdType, adUnit: String) = BidSlot(adType, adUnit, BidType.VAST, null, null)

    @After
    fun tearDown() {
        // The SDK stand-in keeps the first Application it saw; leave none behind for later tests.
        resetStatic("com.applovin.sdk.AppLovinSdk", "instance", null)
    }

    @Test
    fun clientBidsLoadMaxAdsThatTheCachedAdAdaptersShow() {
        val activityRef = WeakReference(activity)
        assertEquals(Either.Success<AdapterLoadError, Unit>(Unit),
            runOnMain { network.initialize(mapOf("sdk_key" to "max-key"), app, activityRef) })

        val interstitialBid = runOnMain {
            // The first get() unwraps the bidder adapter. getBids() runs the bid, and the outer
            // get() unwraps its successful result.
            bidder.createInterstitialBidderAdapter(BidderConfiguration(slot(AdType.INTERSTITIAL, "max-inter"))).get().getBids()
        }.get()
        assertEquals(1.0f, interstitialBid.ecpm)
        assertEquals(mapOf("winner_partner_id" to "AppLovin"), interstitialBid.notifyParams)
        assertEquals("AppLovin", interstitialBid.networkName)
        // The bid's adapterParams are passed through unchanged as the only params the ad adapter
        // receives.
        val interstitial = runOnMain { network.createInterstitialAdapter(interstitialBid.adapterParams, app, activityRef) }.get()
        val interstitialEvents = Events().also { interstitial.loadListener = it; interstitial.showListener = it }
        // loadInfo is read right after load(), with no idleMain in between, so the load of a
        // bid-loaded ad is reported before load returns.
        interstitial.load()
        assertEquals("AppLovin", interstitialEvents.loadInfo?.subNetwork)
        interstitial.show(activity)
        tap(activity, "applovin_ad")
        tap(activity, "applovin_close")
        // MAX reports an impression right after showed, which the zone network does not.
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitialEvents.seen)
        // The impression carries the same ecpm as the bid that loaded the ad.
        assertEquals(1.0f, interstitialEvents.impression?.ecpm)

        val rewardedBid = runOnMain {
            bidder.createVideoBidderAdapter(BidderConfiguration(slot(AdType.REWARDED, "max-rewarded"))).get().getBids()
        }.get()
        val rewarded = runOnMain { network.createRewardedAdapter(rewardedBid.adapterParams, app, activityRef) }.get()
        val rewardedEvents = Events().also { rewarded.loadListener = it; rewarded.showListener = it; rewarded.rewardListener = it }
        rewarded.load()
        rewarded.show(activity)
        tap(activity, "applovin_close")
        assertEquals(listOf("loaded", "showed", "impression", "reward", "dismissed"), rewardedEvents.seen)

        val bannerBid = runOnMain {
            bidder.createBannerBidderAdapter(BannerBidderConfiguration(slot(AdType.BANNER, "max-banner"), BannerSize.Phone)).get().getBids()
        }.get()
        val banner = runOnMain { network.createBannerAdapter(BannerSize.Phone, bannerBid.adapterParams, app, activityRef) }.get()
        val bannerEvents = Events().also { banner.loadListener = it; banner.showListener = it }
        banner.load()
        content(activity).addView(banner.view)
        tap(activity, "applovin_ad")
        // The banner sequence has no showed, only loaded, impression and clicked.
        assertEquals(listOf("loaded", "impression", "clicked"), bannerEvents.seen)
    }

    @Test
    fun bidsAreRefusedWithoutActivityEcpmOrAFreeAdUnitAndForChildren() {
        val params = mapOf("sdk_key" to "max-key")
        // Bidder calls take no activity, so they rely on the one given to initialize; with a null
        // reference, the bid fails as MISSING_ACTIVITY.
        runOnMain { network.initialize(params, app, WeakReference(null)) }
        assertEquals(AdapterLoadError.RequestFailed(errorName = "MISSING_ACTIVITY"),
            runOnMain { bidder.createInterstitialBidderAdapter(BidderConfiguration(slot(AdType.INTERSTITIAL, "max-rule"))) }.failure())

        runOnMain { network.initialize(params, app, WeakReference(activity)) }
        assertEquals(AdapterLoadError.InvalidConfiguration,
            runOnMain { network.createInterstitialAdapter(mapOf("cached_ad" to "not a loader"), app, WeakReference(activity)) }.failure())

        // AdScreen.revenue is static and shared by every test, so the finally block must restore
        // it even if an assertion fails.
        AdScreen.revenue = 0.0
        try {
            val noEcpm = runOnMain { bidder.createInterstitialBidderAdapter(BidderConfiguration(slot(AdType.INTERSTITIAL, "max-rule"))).get().getBids() }
            // By default, a bid with no revenue is refused as NO_ECPM.
            assertEquals("NO_ECPM", (noEcpm.failure() as AdapterLoadError.RequestFailed).errorName)
            // Initializing again with adapter_max_accept_no_ecpm set to "true" lets the same ad
            // unit bid with an ecpm of 0.
            runOnMain { network.initialize(params + ("adapter_max_accept_no_ecpm" to "true"), app, WeakReference(activity)) }
            val accepted = runOnMain { bidder.createInterstitialBidderAdapter(BidderConfiguration(slot(AdType.INTERSTITIAL, "max-rule"))).get().getBids() }
            assertEquals(0f, accepted.get().ecpm)
        } finally {
            AdScreen.revenue = 0.001
        }

        // held has run its bid and never hands it on, so a second bidder on max-busy finds the ad
        // unit taken and fails with ALREADY_LOADED.
        val held = runOnMain { bidder.createVideoBidderAdapter(BidderConfiguration(slot(AdType.REWARDED, "max-busy"))).get() }
        runOnMain { held.getBids() }
        val busy = runOnMain { bidder.createVideoBidderAdapter(BidderConfiguration(slot(AdType.REWARDED, "max-busy"))).get().getBids() }
        assertEquals(AdapterLoadError.RequestFailed(errorName = "ALREADY_LOADED"), busy.failure())

        // Here the child-directed flag is the string "true", and it still makes initialize fail
        // with adapter code 100200.
        val childDirected = runOnMain {
            network.initialize(params + ("com_weldedor_xmediator_is_child_directed" to "true"), app, WeakReference(activity))
        }.failure() as AdapterLoadError.RequestFailed
        assertEquals(100200, childDirected.adapterCode)
        // Runs main-looper work posted during the test before the test ends.
        idleMain()
    }
}
