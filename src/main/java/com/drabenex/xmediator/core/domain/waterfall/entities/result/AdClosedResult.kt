package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.adrepository.AdCacheStore
import com.drabenex.xmediator.core.domain.adrepository.entities.PlacementInstance

/**
 * A loaded ad kept in an ad cache: which placement instance it is and what loading it gave.
 * Cached is what a cache lookup reports, Entry what a cache listing reports. The cache keeps ads
 * best first (higher instance value); distinct ads of equal value are all kept.
 */
data class AdClosedResult(
    val adInstance: PlacementInstance,
    val outcome: LoadOutcome,
) : Comparable<AdClosedResult> {
    /** The fill session the ad was loaded under; the cache sets it when it takes the ad. */
    lateinit var source: AdCacheStore

    override fun compareTo(other: AdClosedResult): Int =
        compareValuesBy(other, this, { it.adInstance.instanceValue }, { System.identityHashCode(it) })

    data class Cached(val loadResult: LoadResult2)

    data class Entry(val instance: PlacementInstance)
}
