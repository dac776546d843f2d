package com.drabenex.xmediator.core.domain.consent

/**
 * The strings a consent-management platform stored (IAB TCF, US privacy, Google additional
 * consent); null when not available.
 */
data class CmpConsentInformation(
    val gdprApplies: Int? = null,
    val consentString: String? = null,
    val usPrivacyString: String? = null,
    val additionalConsentString: String? = null,
)
