package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdClosedResult

/**
 * The cache of loads made on demand: it keeps nothing, so an ad loaded for one request is never
 * served to another.
 */
internal object DisabledAdCacheService : AdCacheService {
    override val size: Int get() = 0

    override var session: AdCacheStore? = null

    override fun add(result: AdClosedResult): Boolean = false

    override fun findCached(): AdClosedResult.Cached? = null

    override fun takeNext(): AdClosedResult? = null

    override fun getEntries(): List<AdClosedResult.Entry> = emptyList()

    override fun addObserver(observer: AdCacheService.AdCacheObserver) {}

    override fun removeObserver(observer: AdCacheService.AdCacheObserver) {}
}
