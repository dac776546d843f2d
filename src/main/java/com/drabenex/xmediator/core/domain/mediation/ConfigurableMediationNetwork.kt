package com.drabenex.xmediator.core.domain.mediation

/**
 * A network that takes setting changes (such as a new user id) after it was initialized.
 */
interface ConfigurableMediationNetwork {
    fun update(configuration: MediationAdapterConfiguration)
}
