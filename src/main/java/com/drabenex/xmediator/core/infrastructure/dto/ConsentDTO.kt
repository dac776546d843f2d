/*
 * Builds the consent section of outgoing JSON from a CmpConsent. The mapper takes the user-choice
 * flags from its consent part and the GDPR, privacy and additional consent strings from its
 * consentInformation part.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.consent.CmpConsent
import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so an unknown value passes through as null and is never given a
 * default.
 */
internal class ConsentDTO(
    @SerializedName("has_user_consent") private val hasUserConsent: Boolean?,
    @SerializedName("do_not_sell") private val doNotSell: Boolean?,
    @SerializedName("gdpr_applies") private val gdprApplies: Int?,
    @SerializedName("consent_string") private val consentString: String?,
    @SerializedName("us_privacy_string") private val usPrivacyString: String?,
    @SerializedName("is_child_directed") private val isChildDirected: Boolean?,
    @SerializedName("additional_consent_string") private val additionalConsentString: String?
) {
    /**
     * The companion is named ConsentMapper, so callers can write either ConsentDTO.from or
     * ConsentDTO.ConsentMapper.from.
     */
    companion object ConsentMapper {
        /**
         * Copies each value straight across by named argument, with no checks or conversion.
         * Because of this, gdprApplies keeps its Int form as it is.
         */
        fun from(cmpEnrichedConsent: CmpConsent): ConsentDTO {
            val consentInformation = cmpEnrichedConsent.consentInformation
            return ConsentDTO(
                hasUserConsent = cmpEnrichedConsent.consent.hasUserConsent,
                doNotSell = cmpEnrichedConsent.consent.doNotSell,
                gdprApplies = consentInformation.gdprApplies,
                consentString = consentInformation.consentString,
                usPrivacyString = consentInformation.usPrivacyString,
                isChildDirected = cmpEnrichedConsent.consent.isChildDirected,
                additionalConsentString = cmpEnrichedConsent.consentInformation.additionalConsentString
            )
        }
    }
}
