package com.drabenex.android.xmediator.device_properties.domain

/**
 * Connection types reported as connection_type (lower-cased).
 */
internal enum class ConnectionStatus {
    UNAVAILABLE,
    WIFI,
    CELLULAR,
    ETHERNET,
    OTHER,
}
