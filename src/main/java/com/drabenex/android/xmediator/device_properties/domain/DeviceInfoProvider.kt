package com.drabenex.android.xmediator.device_properties.domain

import android.app.Application

/**
 * One source of device properties. initialize is called once with the application; getInfo then
 * returns the properties for the requested level, keyed by the lower-cased property names.
 */
internal interface DeviceInfoProvider {
    fun initialize(application: Application)

    fun getInfo(infoLevel: InfoLevel): Map<String, Any>
}
