package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.core.api.entities.ConsentInformation

/**
 * The consent the app set, enriched with what the consent-management platform stored and the
 * economic area the back end reported.
 */
data class CmpConsent(
    val consent: ConsentInformation,
    val consentInformation: CmpConsentInformation,
    val economicArea: EconomicArea?,
)
