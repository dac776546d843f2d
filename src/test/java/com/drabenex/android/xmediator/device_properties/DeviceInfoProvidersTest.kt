/*
 * Exercises three device-info providers under Robolectric, each initialized with the application
 * and then asked for a property map at an InfoLevel. The first test feeds a carrier name through
 * the telephony shadow and network capabilities through the registered default-network callbacks.
 * The second checks which keys each level adds, the empty carrier when the carrier_info toggle is
 * off, and the unavailable connection type. XMediatorToggles is process-wide, so it is cleared
 * after each test.
 */
package com.drabenex.android.xmediator.device_properties

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import org.robolectric.RuntimeEnvironment
import com.drabenex.android.xmediator.device_properties.device.network.NetworkInfoProvider
import com.drabenex.android.xmediator.device_properties.device.network.TelephonyCarrierInfoProvider
import com.drabenex.android.xmediator.device_properties.device.software.SoftwareInfoProvider
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.xmediator.core.utils.XMediatorToggles
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class DeviceInfoProvidersTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun resetToggles() = XMediatorToggles.update(emptySet())

    @Test
    fun providersReportTheDeviceProperties() {
        // The toggle is switched on before getInfo because, with it off, the provider reports an
        // empty carrier, as the second test shows.
        XMediatorToggles.update(setOf("carrier_info"))
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setNetworkOperatorName("TestCarrier")
        val carrier = TelephonyCarrierInfoProvider().apply { initialize(app) }
        val software = SoftwareInfoProvider().apply { initialize(app) }
        val network = NetworkInfoProvider().apply { initialize(app) }

        assertEquals(mapOf("carrier" to "TestCarrier"), carrier.getInfo(InfoLevel.LOW))
        val info = software.getInfo(InfoLevel.HIGH)
        // The OS version is the API level as a string, e.g. "34" on an API 34 run, not the release
        // name.
        assertEquals(android.os.Build.VERSION.SDK_INT.toString(), info["software_os_version"])
        assertEquals(app.resources.configuration.locales[0].language, info["software_language"])
        // HIGH adds the security patch and codename keys, which the second test shows lower levels
        // leave out.
        assertTrue(info.keys.containsAll(listOf("software_os_version_security_patch", "software_os_version_codename")))

        // The default-network callback fills connection type and bandwidth from the active network.
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).setLinkDownstreamBandwidthKbps(5000)
        shadowOf(capabilities).setLinkUpstreamBandwidthKbps(1000)
        // Calling each registered callback by hand stands in for the system reporting a change;
        // the !! asserts an active network exists.
        shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(cm.activeNetwork!!, capabilities) }
        val networkInfo = network.getInfo(InfoLevel.LOW)
        assertTrue(networkInfo["connection_type"] in listOf("wifi", "cellular", "ethernet", "other"))
        // The bandwidths come back as the same Kbps numbers set above, as Ints.
        assertEquals(5000, networkInfo["downstream"])
        assertEquals(1000, networkInfo["upstream"])
    }

    @Test
    fun rulesForLevelsToggleAndLostNetwork() {
        val software = SoftwareInfoProvider().apply { initialize(app) }
        // UNSET falls back to LOW: no tier-2 or tier-3 keys.
        val unset = software.getInfo(InfoLevel.UNSET)
        assertFalse(unset.containsKey("software_os_version_security_patch"))
        assertTrue(software.getInfo(InfoLevel.MEDIUM).containsKey("software_os_version_incremental"))
        // MEDIUM adds the incremental version but not the codename, giving three tiers of keys.
        assertFalse(software.getInfo(InfoLevel.MEDIUM).containsKey("software_os_version_codename"))

        // Carrier toggle off: key present, empty value.
        assertEquals(mapOf("carrier" to ""), TelephonyCarrierInfoProvider().apply { initialize(app) }.getInfo(InfoLevel.LOW))

        // Before any callback, and after the network is lost, only connection_type "unavailable" is reported.
        val network = NetworkInfoProvider().apply { initialize(app) }
        assertEquals(mapOf("connection_type" to "unavailable"), network.getInfo(InfoLevel.LOW))
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities: NetworkCapabilities = ShadowNetworkCapabilities.newInstance()
        // Capabilities arrive before onLost, so the second assert shows that losing the network
        // clears what the capability callback filled in.
        shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(cm.activeNetwork!!, capabilities) }
        shadowOf(cm).networkCallbacks.forEach { it.onLost(cm.activeNetwork!!) }
        assertEquals(mapOf("connection_type" to "unavailable"), network.getInfo(InfoLevel.LOW))
    }
}
