/*
 * Implements WaterfallLoader by wrapping a loaded Loadable and its load result in a LoadableLease,
 * with no checks of its own.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableLease
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResultListener

internal class DefaultWaterfallLoadedFactory : WaterfallLoader {
    /**
     * The optional listener becomes the lease's onRelease callback; a null listener is passed
     * through unchanged.
     */
    override fun load(
        loadable: Loadable,
        result: LoadResult2,
        waterfallMatched: ResultListener?
    ): LoadableLease = LoadableLease(
        mutableLoadable = loadable,
        mutableLoadResult = result,
        onRelease = waterfallMatched
    )
}
