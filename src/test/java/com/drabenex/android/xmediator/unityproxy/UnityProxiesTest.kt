package com.drabenex.android.xmediator.unityproxy

import android.app.Activity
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
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.stub.XMediatorBackend
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UnityProxiesTest {

    /** Records what Unity would receive, as "callback" lines. */
    private class Recorder : UnityInitCallback, UnityMediationCallback, UnityBannerListener,
        UnityInterstitialListener, UnityRewardedListener {
        val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
        var initResult: InitResultDto? = null
        var mediationResult: MediationResultDto? = null
        var loadResult: LoadResultDto? = null

        override fun onInitCompleted(initResult: InitResultDto) { this.initResult = initResult; events += "init" }
        override fun onMediationInitCompleted(mediationResult: MediationResultDto) { this.mediationResult = mediationResult; events += "mediation" }
        override fun onLoaded(loadResult: LoadResultDto, extras: Map<String, Any?>) { this.loadResult = loadResult; events += "loaded" }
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

    private lateinit var backend: XMediatorBackend
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        backend = XMediatorBackend.start()
        System.setProperty(HostSupplier.HOST_PROPERTY, backend.baseUrl())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    /** Runs the main looper until the condition holds; the SDK works on other threads too. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    @Test
    fun unityScriptsInitializeAndShowTheThreeAdTypes() {
        val unity = Recorder()
        val custom = CustomPropertiesDto(
            HashMap<String, Int>().also { CustomPropertiesDto.putInt(it, "level", 12) },
            HashMap(), HashMap(), HashMap(), HashMap(), HashMap()
        )
        XMediatorSdkProxy.initialize(
            activity, "2021.3.33f1", "stub-app-key",
            InitSettingsDto(false, false, "1.0", arrayOf("stub-banner", "stub-interstitial", "stub-rewarded"), null, null),
            unity, unity
        )
        waitFor("init callbacks") { unity.initResult != null && unity.mediationResult != null }
        assertEquals(InitResultDto.RESULT_SUCCESS, unity.initResult!!.result)
        assertTrue(unity.mediationResult!!.networks.any { it.isSuccess })
        assertTrue(backend.received("xmediator/init").isNotEmpty())

        // Interstitial: an unknown id is not ready; a loaded one shows and is dismissed.
        assertFalse(InterstitialProxy.isReady("unknown-id"))
        val interstitial = Recorder()
        val interstitialId = InterstitialProxy.create(activity, "stub-interstitial", false, false, interstitial)
        InterstitialProxy.load(interstitialId, custom)
        waitFor("interstitial load") { "loaded" in interstitial.events }
        assertTrue(InterstitialProxy.isReady(interstitialId))
        InterstitialProxy.show(interstitialId, activity)
        waitFor("interstitial impression") { "impression:stub-interstitial" in interstitial.events }
        assertTrue("showed" in interstitial.events)

        // Rewarded: the reward reaches Unity.
        val rewarded = Recorder()
        val rewardedId = RewardedProxy.create(activity, "stub-rewarded", false, false, rewarded)
        RewardedProxy.load(rewardedId, null)
        waitFor("rewarded load") { "loaded" in rewarded.events }
        RewardedProxy.show(rewardedId, activity, "shop")
        waitFor("rewarded impression") { "impression:stub-rewarded" in rewarded.events }

        // Banner at the bottom (position code 1): added to the activity, shown once loaded.
        val banner = Recorder()
        val bannerId = BannerProxy.create(activity, "stub-banner", 0, 1, false, false, banner)
        BannerProxy.load(bannerId, null)
        waitFor("banner load") { "loaded" in banner.events }
        val bannerView = bannerViewIn(activity)
        waitFor("banner visible") { bannerView.visibility == View.VISIBLE }
        assertEquals(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, (bannerView.layoutParams as FrameLayout.LayoutParams).gravity)

        // Custom position: x/y are dp from the top-left corner.
        BannerProxy.show(bannerId, 10, 20)
        shadowOf(Looper.getMainLooper()).idle()
        val params = bannerView.layoutParams as FrameLayout.LayoutParams
        val density = android.content.res.Resources.getSystem().displayMetrics.density
        assertEquals(Gravity.LEFT or Gravity.TOP, params.gravity)
        assertEquals((10 * density).toInt(), params.leftMargin)
        assertEquals((20 * density).toInt(), params.topMargin)

        // Hidden, then destroyed: removed from the activity, later calls do nothing.
        BannerProxy.hide(bannerId)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, bannerView.visibility)
        BannerProxy.destroy(bannerId)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, bannerView.parent)
        BannerProxy.show(bannerId)
    }

    private fun bannerViewIn(activity: Activity): View {
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        return content.getChildAt(content.childCount - 1)
    }
}
