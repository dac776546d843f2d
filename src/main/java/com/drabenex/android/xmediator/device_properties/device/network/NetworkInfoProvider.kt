/*
 * Chooses one network-info source when the object is built: the connectivity-callback provider on
 * API level 24 (Build.VERSION_CODES.N) and above, and the broadcast-receiver provider below that.
 * Both initialize and getInfo pass straight through to it, so callers see one provider whatever
 * the platform version.
 */
package com.drabenex.android.xmediator.device_properties.device.network

import android.app.Application
import android.os.Build
import com.drabenex.android.xmediator.device_properties.device.network.service.BroadcastNetworkInfoProvider
import com.drabenex.android.xmediator.device_properties.device.network.service.ConnectivityNetworkInfoProvider
import com.drabenex.android.xmediator.device_properties.domain.DeviceInfoProvider
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel

internal class NetworkInfoProvider : DeviceInfoProvider {
    private val provider: DeviceInfoProvider =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ConnectivityNetworkInfoProvider() else BroadcastNetworkInfoProvider()

    override fun initialize(application: Application) {
        provider.initialize(application)
    }

    override fun getInfo(infoLevel: InfoLevel): Map<String, Any> = provider.getInfo(infoLevel)
}
