package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.domain.adrepository.entities.PlacementInstance
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdClosedResult

/**
 * The loaded ads of one cache type, best first. add, store and addToCache are one operation.
 */
interface AdCacheService {

    val size: Int

    /**
     * The fill session loading now; an added ad keeps it as its source.
     */
    var session: AdCacheStore?

    fun add(result: AdClosedResult): Boolean

    fun store(result: AdClosedResult): Boolean = add(result)

    fun addToCache(result: AdClosedResult): Boolean = add(result)

    /**
     * The best cached ad, left in the cache.
     */
    fun findCached(): AdClosedResult.Cached?

    /**
     * Takes the best cached ad out of the cache.
     */
    fun takeNext(): AdClosedResult?

    fun consumeCached(): AdClosedResult? = takeNext()

    fun getEntries(): List<AdClosedResult.Entry>

    fun addObserver(observer: AdCacheObserver)

    fun removeObserver(observer: AdCacheObserver)

    interface AdCacheObserver {
        fun onAdded(added: PlacementInstance) {}

        fun onAdRemoved(removed: PlacementInstance) {}
    }
}
