package com.drabenex.xmediator.core.domain.consent

/**
 * The privacy region the back end placed the device in, as it named it.
 */
data class EconomicArea(val value: String)
