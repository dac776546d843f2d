/*
 * Holds initialization settings as plain fields and arrays, and converts them into the core
 * InitSettings. Nested user property and consent DTOs become core entities, and the placement id
 * array becomes a set.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.InitSettings

class InitSettingsDto(
    val test: Boolean,
    val verbose: Boolean,
    val clientVersion: String?,
    val placementIds: Array<String>?,
    val userPropertiesDto: UserPropertiesDto?,
    val consentInformationDto: ConsentInformationDto?
) {

    /**
     * A null nested DTO or a null placement array stays null, and duplicate placement ids merge,
     * so ["a", "a", "b"] becomes {a, b}.
     */
    internal fun toInitSettings(): InitSettings {
        return InitSettings(
            userPropertiesDto?.toUserProperties(),
            consentInformationDto?.toConsentInformation(),
            placementIds?.toSet(),
            clientVersion,
            test,
            verbose
        )
    }

}
