/*
 * Keeps a store of ad placements filled for one ad cache type by reacting to removals from
 * AdCacheService and to config updates. Each reaction runs through runExclusive: it changes the
 * current adStore session, then calls refill. refill cancels any retry timers and launches
 * getAdSuspend for each pending placement; when there are none, it asks the store for a retry
 * delay. That delay sets a CoroutineTimer that later runs refill again through runExclusive. The
 * load callbacks record a success, a no-fill or another failure on the same store.
 */
package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.domain.KeyedMutexRunner
import com.drabenex.xmediator.core.domain.SemaphoreLock
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.Concurrency
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.Retry
import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.adrepository.entities.AdTypeConfig
import com.drabenex.xmediator.core.domain.adrepository.entities.CacheSize
import com.drabenex.xmediator.core.domain.adrepository.entities.PlacementInstance
import com.drabenex.xmediator.core.domain.adrepository.utils.AdRepositoryLogger
import com.drabenex.xmediator.core.domain.buffer.RetryItemRemover
import com.drabenex.xmediator.core.domain.buffer.RetryService
import com.drabenex.xmediator.core.domain.buffer.utils.CoroutineTimer
import com.drabenex.xmediator.core.domain.core.RetryDelay
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class AdRepository2(
    adCacheType: AdCacheType,
    val adCacheService: AdCacheService,
    val adPlacementResolver: AdResolver,
    val adPlacementProviderFactory: AdCacheFactory,
    coroutineDispatchers: CoroutineDispatchers,
) : AdCacheService.AdCacheObserver {

    /**
     * Holds the retry timers that scheduleRetry adds and that refill cancels.
     */
    val retryService: RetryService = createRetryService(
        coroutineDispatchers,
        adCacheType
    )
    /**
     * runExclusive always passes the same key "", so every exclusive block goes through this one
     * entry.
     */
    val semaphore: KeyedMutexRunner = SemaphoreLock()

    /**
     * Log tag, e.g. a cache type printing as "Banner" gives "Banner(filler)"; createRetryService
     * builds the same tag for its logger.
     */
    val cacheKey = adCacheType.toString() + "(filler)"
    /**
     * The starting session comes from an empty config with no placements, zero cache sizes and
     * zero concurrency; updateAdTypeConfig replaces it.
     */
    var adStore = adPlacementProviderFactory.createSession(
        AdTypeConfig(
            emptyList(),
            emptyList(),
            CacheSize(0, 0),
            Retry(1000L, 2, 2),
            Concurrency(0),
            adCacheType = adCacheType
        )
    )
    /**
     * SupervisorJob keeps one failing launched coroutine from cancelling its siblings or the
     * scope.
     */
    val scope = CoroutineScope(SupervisorJob() + coroutineDispatchers.backgroundDispatcher.value)

    init {
        // Properties are initialised in declaration order, so every field above is set before
        // callbacks can arrive.
        adCacheService.addObserver(this)
    }

    // Cancels pending retries, then loads every pending placement or schedules the next retry.
    suspend fun refill() {
        retryService.logger?.invoke("RetryService is canceled")
        // Cancelling first stops an earlier scheduled retry from starting a second refill after
        // this one.
        for (timer in retryService.timers) {
            timer.cancel()
        }
        // An empty list launches nothing and schedules no retry; only null reaches the retry
        // check.
        val pending = adStore.pendingPlacementIds()
        if (pending != null) {
            for (pendingId in pending) {
                // Each load runs in its own coroutine outside the exclusive block, so refill
                // returns without waiting for loads.
                scope.launch {
                    getAdSuspend(pendingId)
                }
            }
        } else {
            checkRetryState()
        }
    }

    fun updateAdTypeConfig(adTypeConfig: AdTypeConfig) {
        AdRepositoryLogger.log(cacheKey) { "start filler with $adTypeConfig" }
        // The new session is assigned at once, before the queued block runs; clear and refill act
        // on whatever adStore is current when the block runs.
        adStore = adPlacementProviderFactory.createSession(adTypeConfig)
        runExclusive {
            adStore.clear()
            refill()
        }
    }

    override fun onAdRemoved(removed: PlacementInstance) {
        runExclusive {
            // Removal and refill share one exclusive block, so the freed slot is refilled in that
            // same step.
            adStore.removeAd(removed.placementId)
            refill()
        }
    }

    // Runs the block on the scope, one at a time through the semaphore.
    fun runExclusive(block: suspend () -> Unit) {
        scope.launch {
            semaphore.execute("", block)
        }
    }

    fun scheduleRetry(delay: RetryDelay) {
        // inWholeSeconds truncates: 30000 ms logs "30 seconds", 1500 ms logs "1 seconds".
        AdRepositoryLogger.log(cacheKey) {
            "waiting to retry ${
                delay.delayMillis.toDuration(DurationUnit.MILLISECONDS).inWholeSeconds
            } seconds"
        }
        scope.launch {
            val timer = CoroutineTimer(retryService.scope.coroutineContext)
            // When the timer fires, refill goes through runExclusive, so it queues behind removals
            // and config updates.
            timer.schedule(delay.delayMillis, RetryItemRemover(retryService, timer) {
                runExclusive { refill() }
            })
            // The timer is registered so the next refill can cancel it.
            retryService.timers.add(timer)
        }
    }

    suspend fun onLoadSuccess(placementId: String) {
        AdRepositoryLogger.log(cacheKey) { "load success $placementId" }

        adStore.recordSuccess(placementId)
    }

    suspend fun onLoadFailed(placementId: String, result: LoadFailure) {
        AdRepositoryLogger.log(cacheKey) { "load failure $placementId with error $result" }

        // A no-fill is recorded apart from every other failure kind.
        if (result is LoadFailure.NoFill) {
            adStore.recordNoFill(placementId)
        } else {
            adStore.recordFailure(placementId)
        }
    }

    suspend fun checkRetryState() {
        // A null delay means no retry is scheduled.
        adStore.nextRetryDelay()?.let { scheduleRetry(it) }
    }

}
