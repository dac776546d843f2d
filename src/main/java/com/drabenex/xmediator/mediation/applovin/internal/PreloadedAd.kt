/*
 * Pairs a queue of MAX ad views with an in-use flag for one zone.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.applovin.mediation.ads.MaxAdView

import java.util.LinkedList

internal data class PreloadedAd(
    var inUse: Boolean = false,
    val queue: LinkedList<MaxAdView>
)
