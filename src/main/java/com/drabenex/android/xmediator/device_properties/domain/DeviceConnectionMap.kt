/*
 * Builds a one-entry map from the lowercased CONNECTION_TYPE property name to this status's
 * lowercased enum name.
 */
package com.drabenex.android.xmediator.device_properties.domain

import android.annotation.SuppressLint
import java.util.Locale

@SuppressLint("DefaultLocale")
internal fun ConnectionStatus.toConnectionTypeMap(): Map<String, String> = mapOf(
    DeviceProperty.CONNECTION_TYPE.toLowerCaseName() to name.lowercase(Locale.US)
)
