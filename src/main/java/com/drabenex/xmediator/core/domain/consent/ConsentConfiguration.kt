package com.drabenex.xmediator.core.domain.consent

/**
 * The consent values handed to the networks; null values are not passed on.
 */
data class ConsentConfiguration(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val economicArea: EconomicArea?,
    val isChildDirected: Boolean?,
)
