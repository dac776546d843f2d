package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.adrepository.entities.AdTypeConfig
import com.drabenex.xmediator.core.domain.core.RetryDelay

/**
 * Fill bookkeeping of one cache type for one config: which placements load next. Eager placements
 * are always filled, lazy ones once requested. When cached plus loading ads drop below the cache
 * minimum (or a request finds nothing), placements load until the maximum is reached, at most
 * parallelism at a time and one per placement. A failed placement waits for the retry backoff.
 * Callers serialize the calls.
 */
class AdCacheStore(
    val adTypeConfig: AdTypeConfig,
    private val adCacheService: AdCacheService,
    private val adCacheType: AdCacheType,
    private val retryBackoff: RetryBackoff,
) {
    private val requested = mutableSetOf<String>()
    private val loading = mutableSetOf<String>()
    private val failed = mutableSetOf<String>()
    private var demand = false
    private var refilling = false

    /**
     * A request for the placement: a lazy one becomes active, and an empty cache gets filled.
     */
    fun fill(placementId: String) {
        requested += placementId
        demand = true
    }

    /**
     * The placement's ad was closed: a lazy placement waits for its next request.
     */
    fun remove(placementId: String) {
        requested -= placementId
    }

    /**
     * An ad of the placement left the cache; the cache's size already counts it, and a reload of
     * the placement still in flight stays counted. The next refill decides what to load.
     */
    fun removeAd(placementId: String) {
    }

    fun clear() {
        requested.clear()
        loading.clear()
        failed.clear()
        demand = false
        refilling = false
    }

    /**
     * The placements to load now, marked as loading. Empty when the cache needs nothing; null when
     * it needs ads but no placement can load now.
     */
    fun pendingPlacementIds(): List<String>? {
        val min = adTypeConfig.cacheConfiguration.min
        val max = adTypeConfig.cacheConfiguration.max
        val held = adCacheService.size + loading.size
        if (held < min || (demand && held == 0)) refilling = true
        if (held >= max) refilling = false
        if (!refilling) return emptyList()

        val waiting = retryBackoff.remainingMillis() > 0
        val slots = minOf(maxOf(adTypeConfig.concurrency.parallelism, 1) - loading.size, max - held)
        val next = activePlacements()
            .filter { it !in loading && !(waiting && it in failed) }
            .take(maxOf(slots, 0))
        if (next.isEmpty()) return null
        loading += next
        failed -= next.toSet()
        return next
    }

    suspend fun recordSuccess(placementId: String) {
        loading -= placementId
        failed -= placementId
        demand = false
    }

    suspend fun recordNoFill(placementId: String) = recordFailure(placementId)

    suspend fun recordFailure(placementId: String) {
        loading -= placementId
        failed += placementId
        retryBackoff.updateBackoff()
    }

    /**
     * The wait before failed placements may load again; null when none failed.
     */
    fun nextRetryDelay(): RetryDelay? =
        if (failed.isEmpty()) null else RetryDelay(retryBackoff.remainingMillis())

    private fun activePlacements(): List<String> =
        (adTypeConfig.eagerPlacements.map { it.name } +
            adTypeConfig.lazyPlacements.map { it.name }.filter { it in requested }).distinct()

    override fun toString(): String = "AdCacheStore($adCacheType, loading=$loading, failed=$failed)"
}
