/*
 * Optional settings for XMediatorSdk.initialize; every field has a default, so InitSettings() is
 * valid.
 */
package com.drabenex.xmediator.core.api.entities

data class InitSettings(
    val userProperties: UserProperties? = null,
    val consentInformation: ConsentInformation? = null,
    val placementIds: Set<String>? = null,
    val clientVersion: String? = null,
    val test: Boolean = false,
    val verbose: Boolean = false,
)
