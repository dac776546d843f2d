package games.my.mrgs.internal.utils

import android.app.Activity
import android.provider.Settings
import android.view.WindowManager
import games.my.mrgs.internal.identifier.advertising.AmazonAdvertisingIdClient
import games.my.mrgs.internal.integration.ExternalSDKVersionsInfo
import androidx.core.view.WindowInsetsControllerCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HelpersTest {

    @Test
    fun edgeToEdgeStylesTheBarsAndCutout() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        EdgeToEdge.enable(activity, SystemBarStyle.dark(EdgeToEdge.defaultDarkScrim))

        val window = activity.window
        val insets = WindowInsetsControllerCompat(window, window.decorView)
        // A dark status bar gets light icons; the navigation bar follows the (light) system mode.
        assertFalse(insets.isAppearanceLightStatusBars)
        assertTrue(insets.isAppearanceLightNavigationBars)
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, window.attributes.layoutInDisplayCutoutMode)
    }

    @Test
    fun sdkVersionsAmazonIdAndFirebaseIdAreRead() {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        Settings.Secure.putString(resolver, "advertising_id", "amz-1")
        Settings.Secure.putInt(resolver, "limit_ad_tracking", 1)

        val context = RuntimeEnvironment.getApplication()
        assertTrue(AmazonAdvertisingIdClient.isAvailable(context))
        val info = AmazonAdvertisingIdClient.getInfo(context)
        assertEquals("amz-1", info.id)
        assertTrue(info.isLimitAdTrackingEnabled)

        val versions = ExternalSDKVersionsInfo.getInstance().getExternalSdkVersions()
        assertEquals("stand-in", versions["AppsFlyer"])
        assertEquals("stand-in", versions["MTracker"])

        // No Firebase Analytics in the app: no instance id.
        assertNull(FirebaseUtils.appInstanceId)
    }
}
