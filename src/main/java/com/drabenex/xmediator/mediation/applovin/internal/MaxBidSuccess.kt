/*
 * Bid outcome of a loaded MAX ad: ecpm, network name, optional creative id.
 */
package com.drabenex.xmediator.mediation.applovin.internal

data class MaxBidSuccess(
    val ecpm: Float,
    val networkName: String,
    val creativeId: String?,
)
