package com.drabenex.xmediator.core.infrastructure.providers

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.consent.ConsentRepository

/**
 * The consent status handed to bidders and networks, read anew from the repository on each call.
 */
class ConsentStatusProvider(private val consentRepository: ConsentRepository) {

    suspend fun getConsentConfiguration(): ConsentConfiguration {
        val consent = consentRepository.getConsent()
        return ConsentConfiguration(
            hasUserConsent = consent.consent.hasUserConsent,
            doNotSell = consent.consent.doNotSell,
            economicArea = consent.economicArea,
            isChildDirected = consent.consent.isChildDirected,
        )
    }
}
