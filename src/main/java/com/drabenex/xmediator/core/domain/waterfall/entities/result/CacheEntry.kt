package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallInstanceResolutionInfo

/**
 * An instance kept in the instance cache with the keys it is found by. The cache keeps entries
 * best first (higher value); distinct entries of equal value are all kept.
 */
data class CacheEntry(val info: WaterfallInstanceResolutionInfo, val keys: CacheKeys) : Comparable<CacheEntry> {
    val instance: WaterfallInstanceResolutionInfo get() = info
    val value: InstanceValue get() = keys.value

    override fun compareTo(other: CacheEntry): Int =
        compareValuesBy(other, this, { it.value }, { System.identityHashCode(it) })
}
