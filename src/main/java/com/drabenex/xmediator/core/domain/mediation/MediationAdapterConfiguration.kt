package com.drabenex.xmediator.core.domain.mediation

/**
 * Settings that changed after the networks were initialized; null means unchanged.
 */
data class MediationAdapterConfiguration(
    val userId: MediationAdapterProperty<String?>? = null,
)
