/*
 * Tracks the default network on API 24 and above through a ConnectivityManager.NetworkCallback.
 * initialize fetches the ConnectivityManager and registers the callback; from then on the callback
 * replaces networkInfo whenever capabilities change or the network is lost, and getInfo returns
 * the latest map regardless of info level.
 */
package com.drabenex.android.xmediator.device_properties.device.network.service

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.RequiresApi
import com.drabenex.android.xmediator.device_properties.domain.ConnectionStatus
import com.drabenex.android.xmediator.device_properties.domain.DeviceInfoProvider
import com.drabenex.android.xmediator.device_properties.domain.DeviceProperty
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.toConnectionTypeMap
import com.drabenex.android.xmediator.device_properties.domain.toLowerCaseName

@RequiresApi(Build.VERSION_CODES.N)
internal class ConnectivityNetworkInfoProvider : DeviceInfoProvider {
    /**
     * Must be set before any callback runs; initialize assigns it before registering, and
     * onCapabilitiesChanged reads it.
     */
    private lateinit var connectivityManager: ConnectivityManager
    /**
     * Created on first access in initialize, so every later access returns the same instance that
     * was registered.
     */
    private val callbackHolder: Lazy<ConnectivityCallback> = lazy { createCallback() }
    private var networkInfo: Map<String, Any> = ConnectionStatus.UNAVAILABLE.toConnectionTypeMap()

    private fun createCallback(): ConnectivityCallback =
        ConnectivityCallback(map = ::updateInfo)

    private fun updateInfo(info: Map<String, Any>) {
        networkInfo = info
    }

    inner class ConnectivityCallback(private val map: (Map<String, Any>) -> Unit) :
        ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(
            network: Network,
            capabilities: NetworkCapabilities
        ) {
            val bandwidthInfo = mapOf(
                DeviceProperty.DOWNSTREAM.toLowerCaseName() to capabilities.linkDownstreamBandwidthKbps,
                DeviceProperty.UPSTREAM.toLowerCaseName() to capabilities.linkUpstreamBandwidthKbps
            )
            // Each capabilities change rebuilds the whole map from the active NetworkInfo and
            // appends downstream and upstream link bandwidth in Kbps as Ints, which is why values
            // are typed Any.
            map.invoke(NetworkInfoMapper.toMap(connectivityManager.activeNetworkInfo) + bandwidthInfo)
        }

        override fun onLost(network: Network) {
            // Losing the network resets to the unavailable map, which drops the bandwidth keys
            // until the next capabilities change.
            map.invoke(ConnectionStatus.UNAVAILABLE.toConnectionTypeMap())
        }
    }

    override fun getInfo(infoLevel: InfoLevel): Map<String, Any> = networkInfo

    override fun initialize(application: Application) {
        connectivityManager =
            application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        connectivityManager.registerDefaultNetworkCallback(callbackHolder.value)
    }
}
