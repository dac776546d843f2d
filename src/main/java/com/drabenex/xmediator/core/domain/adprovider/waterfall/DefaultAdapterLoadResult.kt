/*
 * Pairs a loaded adapter with its load result as a fixed LoadableResult. The alternate loadable is
 * always the same adapter and attachLoadable discards its arguments, so neither value changes
 * after construction.
 */
package com.drabenex.xmediator.core.domain.adprovider.waterfall

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult

internal class DefaultAdapterLoadResult(
    override val loadable: Loadable,
    override val result: LoadResult2,
) : LoadableResult {
    override val alternateLoadable: Loadable
        get() = loadable

    override fun attachLoadable(adapter: Loadable, loadResult: LoadResult2) {}
}
