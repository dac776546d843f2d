/*
 * Converts consent-form debug settings both ways between the Unity-facing array form and the core
 * CMPDebugSettings list form.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.CMPDebugSettings

/**
 * Consent-form debug options from Unity; a null device list means none.
 */
class CMPDebugSettingDto(
    val debugGeography: String?,
    val testDeviceIds: Array<String>?,
) {
    /**
     * A null testDeviceIds array becomes an empty list, so the core entity gets a list.
     */
    internal fun toCMPDebugSettings() = CMPDebugSettings(
        debugGeography = debugGeography,
        testDeviceIds = testDeviceIds?.toList() ?: emptyList(),
    )

    companion object {
        internal fun from(settings: CMPDebugSettings) =
            CMPDebugSettingDto(settings.debugGeography, settings.testDeviceIds.toTypedArray())
    }
}
