/*
 * Carries one InterstitialLoader as a single value.
 */
package com.drabenex.xmediator.mediation.applovin.internal

internal data class InterstitialParams(
    val interstitial: InterstitialLoader
)
