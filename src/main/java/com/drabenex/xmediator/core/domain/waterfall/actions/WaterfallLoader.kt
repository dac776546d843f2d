package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableLease
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResultListener

/**
 * Starts loading the adapter for a waterfall result and returns a lease on it. The listener may be
 * null.
 */
internal interface WaterfallLoader {
    fun load(loadable: Loadable, result: LoadResult2, waterfallMatched: ResultListener?): LoadableLease
}
