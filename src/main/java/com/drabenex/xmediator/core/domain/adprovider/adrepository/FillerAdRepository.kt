/*
 * Keeps a filler ad cache stocked: for every pending placement it launches a fetch, and when the
 * store reports nothing pending it schedules a delayed reload instead. The store is a session from
 * the cache factory that start replaces. Clearing, removing and reloading all run through the
 * semaphore under the same key, so they never overlap. Removals reported by the cache service
 * trigger a new reload round. Load outcomes are written back to the current store by
 * refreshPlacement and handleLoadResult.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.KeyedMutexRunner
import com.drabenex.xmediator.core.domain.SemaphoreLock
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.Concurrency
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.Retry
import com.drabenex.xmediator.core.domain.adrepository.AdResolver
import com.drabenex.xmediator.core.domain.adrepository.AdCacheFactory
import com.drabenex.xmediator.core.domain.adrepository.AdCacheService
import com.drabenex.xmediator.core.domain.adrepository.AdCacheStore
import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.adrepository.entities.AdTypeConfig
import com.drabenex.xmediator.core.domain.adrepository.entities.CacheSize
import com.drabenex.xmediator.core.domain.adrepository.entities.PlacementInstance
import com.drabenex.xmediator.core.domain.adrepository.utils.AdRepositoryLogger
import com.drabenex.xmediator.core.domain.buffer.RetryItemRemover
import com.drabenex.xmediator.core.domain.buffer.utils.CoroutineTimer
import com.drabenex.xmediator.core.domain.core.RetryDelay
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds

internal class FillerAdRepository(
    adCacheType: AdCacheType,
    val adPlacementResolver: AdResolver,
    private val adPlacementProviderFactory: AdCacheFactory,
    coroutineDispatchers: CoroutineDispatchers,
    adCacheService: AdCacheService
) : AdCacheService.AdCacheObserver {

    /**
     * Holds the pending retry timers in retryItems; reloadFillers cancels them at the start of
     * each round.
     */
    private val retryService = createRetryService(coroutineDispatchers, adCacheType)
    /**
     * Every caller uses the key "", so every guarded block shares one lock.
     */
    val semaphore: KeyedMutexRunner = SemaphoreLock()

    val tag = "$adCacheType(filler) - refactor"

    /**
     * Placeholder session with a zero cache size, no placements and zero concurrency, so the field
     * is usable before start runs; start swaps in the real session.
     */
    var adPlacementProvider: AdCacheStore = adPlacementProviderFactory.createSession(
        AdTypeConfig(
            cacheConfiguration = CacheSize(0, 0),
            eagerPlacements = emptyList(),
            lazyPlacements = emptyList(),
            retry = Retry(1000L, 2, 2),
            concurrency = Concurrency(0),
            adCacheType = adCacheType
        )
    )

    /**
     * The SupervisorJob keeps one failing fetch coroutine from cancelling the scope or the other
     * fetches.
     */
    private val scope = CoroutineScope(SupervisorJob() + coroutineDispatchers.context.value)

    init {
        // The observer is registered during construction, so removals can arrive before start and
        // then act on the placeholder store.
        adCacheService.addObserver(this)
    }

    suspend fun start(adTypeConfig: AdTypeConfig) {
        AdRepositoryLogger.logDebug(tag) {
            "start filler with $adTypeConfig"
        }
        // The session is replaced before the lock is taken. Only the clear and the reload are
        // serialized with other rounds.
        adPlacementProvider = adPlacementProviderFactory.createSession(adTypeConfig)
        semaphore.execute("") {
            adPlacementProvider.clear()

            reloadFillers()
        }
    }

    override fun onAdRemoved(removed: PlacementInstance) {
        // The callback is not a suspend function, so the locked removal and reload run in a new
        // coroutine on this scope.
        scope.launch {
            semaphore.execute("") {
                adPlacementProvider.removeAd(removed.placementId)
                reloadFillers()
            }
        }
    }

    private suspend fun scheduleRetry(retryDelay: RetryDelay) {
        AdRepositoryLogger.logDebug(tag) {
            "waiting to retry ${retryDelay.delayMillis.milliseconds.inWholeSeconds} seconds"
        }
        val delayUntilNextRetry = retryDelay.delayMillis
        // The timer runs in the retry service's coroutine context, not in this repository's scope.
        val itemTimer = CoroutineTimer(retryService.scope.coroutineContext)
        itemTimer.schedule(
            remainingMillis = delayUntilNextRetry,
            callback = RetryItemRemover(retryService, itemTimer) {
                semaphore.execute("") {
                    reloadFillers()
                }
            }
        )
        // Tracking the timer lets the next reloadFillers cancel it if a reload happens before it
        // fires.
        retryService.retryItems += itemTimer
    }

    suspend fun reloadFillers() {
        // Pending retries are dropped before a new reload round starts
        retryService.logger?.invoke("RetryService is canceled")
        // Cancelling first keeps a timer from an earlier round from starting an extra reload on
        // top of this one.
        retryService.retryItems.forEach { timer -> timer.cancel() }

        // Only a null result leads to a retry. An empty list launches no fetch and schedules no
        // retry.
        adPlacementProvider.pendingPlacementIds()?.forEach { id ->
            scope.launch {
                // The fetches are launched without waiting, so this returns, and the lock is
                // released, before any fetch finishes.
                FetchAdAction(this@FillerAdRepository, id)()
            }
        } ?: run {
            scheduleRetry()
        }
    }

    private suspend fun scheduleRetry() {
        val retryDelay = adPlacementProvider.nextRetryDelay()
        // A null delay schedules nothing, so no further reload happens until start is called or a
        // removal arrives.
        if (retryDelay != null) {
            scheduleRetry(retryDelay)
        }
    }

    suspend fun refreshPlacement(placementId: String) {
        AdRepositoryLogger.logDebug(tag) {
            "load success $placementId"
        }
        adPlacementProvider.recordSuccess(placementId)
    }

    suspend fun handleLoadResult(placementId: String, result: LoadFailure) {
        AdRepositoryLogger.logDebug(tag) {
            "load failure $placementId with error $result"
        }
        // NoFill is recorded apart from every other failure kind.
        if (result is LoadFailure.NoFill) {
            adPlacementProvider.recordNoFill(placementId)
        } else {
            adPlacementProvider.recordFailure(placementId)
        }
    }
}
