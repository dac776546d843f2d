/*
 * Wraps a fullscreen ad cache as a LoadableResult that picks its ad lazily. Each getLoadable call
 * takes entries from AdCacheService.takeNext until one is usable, then keeps that entry's loadable
 * and load result as its own state. getResult and getAlternateLoadable only read that state. They
 * reflect the last successful getLoadable call, or the StubAdapter and constructor result before
 * any such call. Interstitial or rewarded entries that are no longer usable are passed to onClosed
 * and destroyed as they are skipped.
 */
package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.domain.adrepository.utils.adRepository
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdClosedResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class AdPromiseFullscreen(
    private val cacheService: AdCacheService,
    private var internalLoadResult: LoadResult2,
    private val onClosed: ((AdClosedResult) -> Unit)?,
) : LoadableResult {
    /**
     * Starts as a StubAdapter so getLoadable still has a non-null Loadable to return when the
     * cache yields nothing usable.
     */
    private var loadable: Loadable = StubAdapter()

    override fun getLoadable(): Loadable {
        // When findAvailableResult returns null, the previous loadable and result are kept and
        // returned again.
        findAvailableResult()?.run {
            loadable = outcome.loadable
            internalLoadResult = outcome.loadResult
        }
        XMediatorLogger.debug(Category.adRepository) { debugMessage() }
        return loadable
    }

    override fun getResult(): LoadResult2 = internalLoadResult

    override fun getAlternateLoadable(): Loadable = loadable

    override fun attachLoadable(
        adapter: Loadable,
        loadResult: LoadResult2,
    ) {
        // Intentionally left empty
    }

    // Skips and destroys cached fullscreen ads that are no longer ready to be shown
    private fun findAvailableResult(): AdClosedResult? {
        var nextAvailable = cacheService.takeNext()
        while (nextAvailable != null) {
            val nextResult: AdClosedResult = nextAvailable
            // Banners are returned without a readiness check. Interstitial and rewarded entries
            // must be Showable and report isReady, otherwise they are discarded and the loop takes
            // the next one.
            when (nextResult.outcome.loadResult.adType) {
                AdType.BANNER -> return nextResult
                AdType.INTERSTITIAL, AdType.REWARDED -> {
                    val showableLoadable = nextResult.outcome.loadable as? Showable
                    if (showableLoadable?.isReady() == true) {
                        return nextResult
                    } else {
                        // onClosed runs before destroy, so the callback receives the entry while
                        // its loadable is still intact.
                        onClosed?.invoke(nextResult)
                        val adType = nextResult.outcome.loadResult.adType
                        XMediatorLogger.warning(Category.adRepository) { describeUnavailable(adType, nextResult) }
                        nextResult.outcome.loadable.destroy()
                    }
                }
            }
            nextAvailable = cacheService.takeNext()
        }
        return null
    }

    private fun describeUnavailable(
        adType: AdType,
        nextResult: AdClosedResult
    ) = " ${adType} - no longer available $nextResult"

    private fun debugMessage() = "AdPromiseFullscreen calling cacheService"
}
