package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * The first impression eCPM of each ad type not reported yet, with when (epoch ms) and in which
 * session it was shown.
 */
data class GlobalStatsReport(val firstEcpms: Map<AdType, FirstEcpm>) {
    data class FirstEcpm(val ecpm: Float, val timestamp: Long, val sessionId: String)
}
