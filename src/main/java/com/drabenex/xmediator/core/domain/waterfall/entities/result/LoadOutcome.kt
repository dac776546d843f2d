package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

/**
 * A loaded adapter together with the waterfall outcome it came from.
 */
data class LoadOutcome(
    val loadable: Loadable,
    val loadResult: LoadResult2,
)
