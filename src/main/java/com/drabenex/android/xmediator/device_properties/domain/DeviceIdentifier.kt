package com.drabenex.android.xmediator.device_properties.domain

/**
 * Device identifier names; no identifier is reported by the providers in this tree.
 */
internal enum class DeviceIdentifier
