package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallInstanceResolutionInfo

/**
 * An instance kept in the instance cache with the keys it is found by.
 */
data class CacheEntry(val info: WaterfallInstanceResolutionInfo, val keys: CacheKeys) {
    val instance: WaterfallInstanceResolutionInfo get() = info
}
