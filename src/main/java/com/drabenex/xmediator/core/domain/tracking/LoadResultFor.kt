package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2

/**
 * The load result as tracked for an impression: when the network reported the impression's eCPM,
 * the winner carries that eCPM instead of the bid's.
 */
internal fun LoadResult2.loadResultFor(impressionInfo: AdapterImpressionInfo?): LoadResult2 {
    val winner = winningResult ?: return this
    return impressionInfo?.let { copy(winningResult = winner.copy(ecpm = it.ecpm)) } ?: this
}
