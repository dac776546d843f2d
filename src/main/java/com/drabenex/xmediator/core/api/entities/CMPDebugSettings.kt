package com.drabenex.xmediator.core.api.entities

/**
 * Debug options for the consent form: the geography to simulate and the devices treated as test
 * devices.
 */
data class CMPDebugSettings(
    val debugGeography: String? = null,
    val testDeviceIds: List<String> = emptyList(),
)
