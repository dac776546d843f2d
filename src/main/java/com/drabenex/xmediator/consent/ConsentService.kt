package com.drabenex.xmediator.consent

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.consent.ConsentRepository

/**
 * Takes the consent the app sets (init settings or XMediatorSdk.setConsentInformation); the last
 * one set replaces the earlier one, and the repository reads it on its next call.
 */
class ConsentService(
    private val consentStore: ConsentStore,
    @Suppress("UNUSED_PARAMETER") consentRepository: ConsentRepository,
) {
    fun setConsentInformation(consentInformation: ConsentInformation) {
        consentStore.save(consentInformation)
    }
}
