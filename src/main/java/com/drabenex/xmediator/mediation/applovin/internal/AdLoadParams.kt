package com.drabenex.xmediator.mediation.applovin.internal

/**
 * The AppLovin zone an adapter loads from.
 */
data class AdLoadParams(val zoneId: String)
