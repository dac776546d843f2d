package com.drabenex.android.xmediator.device_properties.domain

/**
 * Device identifier names; the providers report none of them.
 */
internal enum class DeviceIdentifier
