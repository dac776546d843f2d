/*
 * Runs the Apptimism custom adapter through ironSource's CustomNetwork, built from NetworkSettings
 * named "apptimism" with app, interstitial and rewarded JSON. Each listener is a proxy from
 * recorder(), so callbacks from init, loads and shows across all listeners land in one ordered
 * events list that the tests compare whole. The tests cover a full load and show, with revenue
 * reports read from logs under the tag "Apptimism". They also cover the messages for bad settings
 * and an SDK failure forced through the static MediationAdapter.errorCode.
 */
package com.ironsource.adapters.custom.apptimism

import android.app.Activity
import android.os.Looper
import android.view.View
import com.apptimism.internal.mediation.MediationAdapter
import com.ironsource.mediationsdk.CustomNetwork
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.model.NetworkSettings
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class ApptimismCustomAdapterTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = mutableListOf<String>()

    /** A listener that writes each callback, with its arguments, to [events]. */
    private fun <T> recorder(type: Class<T>, name: String): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            events += name + "." + method.name + (args?.joinToString(",", "(", ")") ?: "")
            null
        })

    /**
     * Any of the three settings objects may be null; the settings test passes null for the app
     * settings.
     */
    private fun network(app: JSONObject?, interstitial: JSONObject?, rewarded: JSONObject?) =
        CustomNetwork(NetworkSettings("apptimism", app, interstitial, rewarded))

    private fun tap(tag: String) {
        // Looks up the tag in the test activity's decor view, so an ad must add its views to this
        // activity's window before it can be tapped.
        activity.window.decorView.findViewWithTag<View>(tag).performClick()
    }

    @Test
    fun ironSourceRunsApptimismAdsLoadedByClassName() {
        // cpmValue arrives as a string, and the revenue logs below show it divided by 1000: 2.5
        // becomes 0.0025 and 4 becomes 0.004.
        val network = network(
            JSONObject().put("sdkKey", "app-key"),
            JSONObject().put("cpmValue", "2.5"),
            JSONObject().put("cpmValue", "4")
        )
        network.init(activity, recorder(NetworkInitializationListener::class.java, "init"))
        network.loadInterstitial(activity, recorder(InterstitialAdListener::class.java, "interstitial"))
        network.loadRewardedVideo(activity, recorder(RewardedVideoAdListener::class.java, "rewarded"))
        // Draining the main looper before the check lets any load callbacks posted there run.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(network.isInterstitialAvailable && network.isRewardedVideoAvailable)

        network.showInterstitial(recorder(InterstitialAdListener::class.java, "interstitial"))
        tap("apptimism_ad")
        tap("apptimism_close")
        // The rewarded ad is closed without a tap on it, yet the list shows onAdRewarded before
        // onAdClosed.
        network.showRewardedVideo(recorder(RewardedVideoAdListener::class.java, "rewarded"))
        tap("apptimism_close")

        assertEquals(
            listOf(
                "init.onInitSuccess",
                "interstitial.onAdLoadSuccess", "rewarded.onAdLoadSuccess",
                "interstitial.onAdOpened", "interstitial.onAdShowSuccess", "interstitial.onAdClicked",
                "interstitial.onAdClosed",
                "rewarded.onAdOpened", "rewarded.onAdShowSuccess", "rewarded.onAdRewarded", "rewarded.onAdClosed"
            ),
            events
        )
        // After its show, the interstitial no longer reports as available.
        assertFalse(network.isInterstitialAvailable)
        val revenue = ShadowLog.getLogsForTag("Apptimism").map { it.msg }
        assertTrue(revenue.any { it.startsWith("trackRevenue ironsource_view 0.0025 ") && it.contains("adUnit=interstitial") })
        assertTrue(revenue.any { it.startsWith("trackRevenue ironsource_view 0.004 ") && it.contains("adUnit=rewarded_video") })
    }

    @Test
    fun settingsErrorsFailInitOrLoad() {
        // Null app settings, an empty sdkKey and a missing sdkKey each fail init with 1002. The
        // last two share the message "sdkKey is empty.".
        network(null, JSONObject(), null).init(activity, recorder(NetworkInitializationListener::class.java, "noAppSettings"))
        network(JSONObject().put("sdkKey", ""), JSONObject(), null)
            .init(activity, recorder(NetworkInitializationListener::class.java, "emptyKey"))
        network(JSONObject(), JSONObject(), null).init(activity, recorder(NetworkInitializationListener::class.java, "noKey"))
        // No cpmValue (interstitial) or an empty one (rewarded): the load fails without a request.
        val network = network(JSONObject().put("sdkKey", "app-key"), JSONObject(), JSONObject().put("cpmValue", ""))
        network.loadInterstitial(activity, recorder(InterstitialAdListener::class.java, "interstitial"))
        network.loadRewardedVideo(activity, recorder(RewardedVideoAdListener::class.java, "rewarded"))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(
            listOf(
                "noAppSettings.onInitFailed(1002,applicationSettings is null.)",
                "emptyKey.onInitFailed(1002,sdkKey is empty.)",
                "noKey.onInitFailed(1002,sdkKey is empty.)",
                "interstitial.onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL,0,Couldn't load interstitial, cause instanceId is null or empty.)",
                "rewarded.onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL,0,Couldn't load rewarded video, cause instance is null or empty.)"
            ),
            events
        )
    }

    @Test
    fun apptimismFailuresReachIronSource() {
        val network = network(
            JSONObject().put("sdkKey", "app-key"),
            JSONObject().put("cpmValue", "2.5"),
            JSONObject().put("cpmValue", "4")
        )
        // With errorCode set to 2, init and both loads fail. errorCode is static, so the finally
        // block puts 0 back even if a call throws, which keeps the failure out of other tests in
        // the process.
        MediationAdapter.errorCode = 2
        try {
            network.init(activity, recorder(NetworkInitializationListener::class.java, "init"))
            network.loadInterstitial(activity, recorder(InterstitialAdListener::class.java, "interstitial"))
            network.loadRewardedVideo(activity, recorder(RewardedVideoAdListener::class.java, "rewarded"))
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            MediationAdapter.errorCode = 0
        }

        // The init message carries the AptError and the sdk key, while the loads fail with code 1
        // and plain messages.
        assertEquals(
            listOf(
                "init.onInitFailed(1000,Couldn't initialize Apptimism SDK com.apptimism.ads.AptError: " +
                    "Apptimism SDK could not start with sdk key app-key)",
                "interstitial.onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL,1,Couldn't load interstitial)",
                "rewarded.onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL,1,Couldn't load rewarded video)"
            ),
            events
        )
    }
}
