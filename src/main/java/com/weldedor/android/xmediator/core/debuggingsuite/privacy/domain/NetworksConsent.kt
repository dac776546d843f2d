package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain

/**
 * The networks split by how their consent was given; NotAvailable until the SDK initialized.
 */
internal sealed class NetworksConsent {
    object NotAvailable : NetworksConsent()

    data class Success(
        val networksGrantedByTcf: List<NetworkConsent>,
        val networksGrantedByAc: List<NetworkConsent>,
        val networksNotGrantedByTcf: List<NetworkConsent>,
        val networksNotGrantedByAc: List<NetworkConsent>,
        val networksConsentUnknown: List<NetworkConsent>,
    ) : NetworksConsent()
}
