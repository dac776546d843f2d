/*
 * Converts consent settings between the core ConsentInformation entity and a DTO in both
 * directions, routing nested debug settings through CMPDebugSettingDto.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.ConsentInformation

class ConsentInformationDto(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val isCMPAutomationEnabled: Boolean?,
    val cmpDebugSettingDto: CMPDebugSettingDto?,
) {
    internal fun toConsentInformation() = ConsentInformation(
        hasUserConsent = hasUserConsent,
        doNotSell = doNotSell,
        isChildDirected = isChildDirected,
        isCMPAutomationEnabled = isCMPAutomationEnabled ?: false,
        cmpDebugSettings = cmpDebugSettingDto?.toCMPDebugSettings()
    )

    companion object {
        internal fun from(consentInformation: ConsentInformation) =
            ConsentInformationDto(
                hasUserConsent = consentInformation.hasUserConsent,
                doNotSell = consentInformation.doNotSell,
                isChildDirected = consentInformation.isChildDirected,
                isCMPAutomationEnabled = consentInformation.isCMPAutomationEnabled,
                cmpDebugSettingDto = consentInformation.cmpDebugSettings?.let {
                    CMPDebugSettingDto.from(it)
                }
            )
    }
}
