/*
 * Turns a possibly null NetworkInfo into the connection_type map by picking a ConnectionStatus and
 * passing it to toConnectionTypeMap; it keeps no state, so calls can come in any order.
 */
package com.drabenex.android.xmediator.device_properties.device.network.service

import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.drabenex.android.xmediator.device_properties.domain.ConnectionStatus
import com.drabenex.android.xmediator.device_properties.domain.toConnectionTypeMap

/**
 * Maps the active network to the connection_type entry. No network, or one that is not connected,
 * is UNAVAILABLE.
 */
internal object NetworkInfoMapper {
    @Suppress("DEPRECATION")
    fun toMap(networkInfo: NetworkInfo?): Map<String, String> {
        val status = if (networkInfo == null || !networkInfo.isConnected) {
            ConnectionStatus.UNAVAILABLE
        } else {
            // Only the Wi-Fi, mobile and Ethernet type constants get their own status, and any
            // other connected type, such as a VPN, falls to OTHER.
            when (networkInfo.type) {
                ConnectivityManager.TYPE_WIFI -> ConnectionStatus.WIFI
                ConnectivityManager.TYPE_MOBILE -> ConnectionStatus.CELLULAR
                ConnectivityManager.TYPE_ETHERNET -> ConnectionStatus.ETHERNET
                else -> ConnectionStatus.OTHER
            }
        }
        return status.toConnectionTypeMap()
    }
}
