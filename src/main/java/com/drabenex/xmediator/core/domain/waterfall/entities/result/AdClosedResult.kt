package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.adrepository.entities.PlacementInstance

/**
 * A loaded ad kept in an ad cache: which placement instance it is and what loading it gave.
 * Cached is what a cache lookup reports, Entry what a cache listing reports.
 */
data class AdClosedResult(
    val adInstance: PlacementInstance,
    val outcome: LoadOutcome,
) {
    data class Cached(val loadResult: LoadResult2)

    data class Entry(val instance: PlacementInstance)
}
