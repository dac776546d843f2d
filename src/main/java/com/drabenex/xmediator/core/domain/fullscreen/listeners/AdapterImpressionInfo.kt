package com.drabenex.xmediator.core.domain.fullscreen.listeners

/**
 * An impression as reported by the network SDK itself, with its eCPM.
 */
data class AdapterImpressionInfo(
    val ecpm: Float,
    val networkExtras: Map<String, Any>,
)
