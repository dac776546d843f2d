/*
 * Gives lowercased enum names using Locale.US, so the result stays the same whatever the device
 * locale.
 */
package com.drabenex.android.xmediator.device_properties.domain

import java.util.Locale

internal fun DeviceIdentifier.toLowerCaseName(): String {
    return name.lowercase(Locale.US)
}

internal fun DeviceProperty.toLowerCaseName(): String {
    return name.lowercase(Locale.US)
}
