package com.drabenex.android.xmediator.device_properties.domain

/**
 * How much detail a provider reports. The declaration order is the tier order that providers
 * compare by ordinal; UNSET means "use the provider's default".
 */
internal enum class InfoLevel {
    UNSET,
    LOW,
    MEDIUM,
    HIGH,
}
