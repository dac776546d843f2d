package com.drabenex.xmediator.core.domain.cache

import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdClosedResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CacheEntry

/**
 * Cache orders, best first (higher eCPM, then earlier in the waterfall). Distinct items of equal
 * value are all kept, in a fixed but arbitrary order.
 */
internal val adClosedResultOrder: Comparator<AdClosedResult> =
    compareByDescending<AdClosedResult> { it.adInstance.instanceValue }.thenBy { System.identityHashCode(it) }

internal val cacheEntryOrder: Comparator<CacheEntry> =
    compareByDescending<CacheEntry> { it.keys.value }.thenBy { System.identityHashCode(it) }
