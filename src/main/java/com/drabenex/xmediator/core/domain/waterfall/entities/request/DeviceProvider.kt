package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.domain.tracking.DeviceInfo

/**
 * The device a request is sent from.
 */
fun interface DeviceProvider {
    fun getDeviceInfo(): DeviceInfo
}
