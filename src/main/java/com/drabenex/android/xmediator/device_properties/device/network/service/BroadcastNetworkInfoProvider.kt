/*
 * Keeps the last known network state for devices below API 24 by listening for the connectivity
 * broadcast. initialize registers the receiver on the Application; each broadcast maps the active
 * NetworkInfo into cachedInfo, and getInfo returns whatever is cached, ignoring the info level.
 */
package com.drabenex.android.xmediator.device_properties.device.network.service

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.drabenex.android.xmediator.device_properties.domain.ConnectionStatus
import com.drabenex.android.xmediator.device_properties.domain.DeviceInfoProvider
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.toConnectionTypeMap

internal class BroadcastNetworkInfoProvider : DeviceInfoProvider {
    companion object {
        /**
         * Lives in the companion, so all instances share one value and the nested receiver, which
         * holds no outer reference, can write it; it reads as unavailable until the first
         * broadcast is handled.
         */
        private var cachedInfo = ConnectionStatus.UNAVAILABLE.toConnectionTypeMap()
    }

    private lateinit var application: Application
    private val receiver = NetworkChangeReceiver()

    class NetworkChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

            // If the connectivity service can't be obtained, the previously cached value stays in
            // place.
            connectivityManager?.let {
                cachedInfo = NetworkInfoMapper.toMap(it.activeNetworkInfo)
            }
        }
    }

    override fun getInfo(infoLevel: InfoLevel): Map<String, String> = cachedInfo

    override fun initialize(application: Application) {
        this.application = application
        application.registerReceiver(
            receiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }
}
