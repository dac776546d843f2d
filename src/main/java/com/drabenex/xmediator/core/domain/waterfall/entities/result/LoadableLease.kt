package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

/**
 * Holds a loadable and its result, which attachLoadable may swap until alternateLoadable is first
 * read.
 */
internal class LoadableLease(
    private var mutableLoadable: Loadable,
    private var mutableLoadResult: LoadResult2,
    private val onRelease: ResultListener?
) : LoadableResult {

    private var released = false

    override fun getLoadable(): Loadable = mutableLoadable

    override fun getResult(): LoadResult2 = mutableLoadResult

    override fun getAlternateLoadable(): Loadable {
        // This is not a plain getter: every read fires onResultReady and releases the lease, so
        // later attachLoadable calls are ignored.
        onRelease?.onResultReady()
        released = true
        return mutableLoadable
    }

    // Once released, the leased loadable and its result no longer change.
    override fun attachLoadable(adapter: Loadable, loadResult: LoadResult2) {
        if (!released) {
            this.mutableLoadable = adapter
            this.mutableLoadResult = loadResult
        }
    }
}
