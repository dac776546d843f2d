package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.consent.ConsentStore

/**
 * The consent the app set, joined with what the consent-management platform stored; the defaults
 * fill gdprApplies when the platform stored none. Read anew on every call, so changes reach the
 * next request or adapter.
 */
class ConsentRepository(
    private val consentDefaults: ConsentDefaults,
    private val consentStore: ConsentStore,
) {
    suspend fun getConsent(): CmpConsent {
        val cmpInformation = consentStore.getCmpConsentInformation()
        return CmpConsent(
            consent = consentStore.getConsentInformation(),
            consentInformation = cmpInformation.copy(
                gdprApplies = cmpInformation.gdprApplies ?: consentDefaults.gdprApplies
            ),
            economicArea = null,
        )
    }
}
