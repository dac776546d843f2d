/*
 * An AdCacheService built on a ResultCache whose order decides which ad is best. add inserts an
 * ad, trims to maxSize and reports which ads left. findCached peeks at the first item and takeNext
 * polls it. Observers sit in a copy-on-write list, so they can be added or removed while a
 * notification is running.
 */
package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.adrepository.utils.AdRepositoryLogger
import com.drabenex.xmediator.core.domain.cache.ResultCache
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdClosedResult
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps at most maxSize ads: an ad pushed out by better ones is destroyed. Observers hear of every
 * ad added and taken out; one added while the cache holds ads hears of the best one at once.
 */
class DefaultAdCacheService(
    private val cache: ResultCache<AdClosedResult>,
    private val maxSize: Int,
    private val adCacheType: AdCacheType,
) : AdCacheService {

    private val observers = CopyOnWriteArrayList<AdCacheService.AdCacheObserver>()

    override val size: Int get() = cache.size()

    override var session: AdCacheStore? = null

    override fun add(result: AdClosedResult): Boolean {
        session?.let { result.source = it }
        cache.add(result)
        // trimTo returns the items it cut off, and the new ad itself can be among them.
        val trimmed = cache.trimTo(maxSize)
        trimmed.forEach { dropped ->
            AdRepositoryLogger.debug(adCacheType.toString()) { "cache full, dropped ${dropped.adInstance}" }
            // Each dropped ad, including a new one that did not stay, is destroyed and reported
            // removed, so an observer can get onAdRemoved for an ad it never saw added.
            dropped.outcome.loadable.destroy()
            observers.forEach { it.onAdRemoved(dropped.adInstance) }
        }
        // This compares identity: added is true only if this exact object survived the trim.
        // Example: with maxSize 2 holding two better ads, a third ad is dropped and added is
        // false.
        val added = trimmed.none { it === result }
        if (added) {
            AdRepositoryLogger.debug(adCacheType.toString()) { "added ${result.adInstance}, size $size" }
            observers.forEach { it.onAdded(result.adInstance) }
        }
        return added
    }

    override fun findCached(): AdClosedResult.Cached? =
        cache.items.firstOrNull()?.let { AdClosedResult.Cached(it.outcome.loadResult) }

    override fun takeNext(): AdClosedResult? {
        val next = cache.poll() ?: return null
        observers.forEach { it.onAdRemoved(next.adInstance) }
        return next
    }

    override fun getEntries(): List<AdClosedResult.Entry> =
        cache.items.map { AdClosedResult.Entry(it.adInstance) }

    override fun addObserver(observer: AdCacheService.AdCacheObserver) {
        observers.add(observer)
        // A late observer hears only of the current best ad, not of every cached one.
        cache.items.firstOrNull()?.let { observer.onAdded(it.adInstance) }
    }

    override fun removeObserver(observer: AdCacheService.AdCacheObserver) {
        observers.remove(observer)
    }
}
