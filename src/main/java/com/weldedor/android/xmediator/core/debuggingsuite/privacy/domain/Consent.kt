/*
 * Bundles a nullable GDPR flag, three nullable consent strings and a ConsentInformation into one
 * value.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain

import com.drabenex.xmediator.core.api.entities.ConsentInformation

internal data class Consent(
    val gdprApplies: Int?,
    val tcString: String?,
    val acString: String?,
    val usPrivacyString: String?,
    val consentInformation: ConsentInformation
) {
    companion object {
        /**
         * Builds a Consent with every value null, including all three ConsentInformation
         * arguments.
         */
        fun notAvailable(): Consent {
            return Consent(null, null, null, null, ConsentInformation(null, null, null))
        }
    }
}
