/*
 * Serves ads for a placement from a cache and suspends until one is cached. fetchAd rejects
 * placements that the AdCacheChecker does not report as cached. Otherwise it registers a
 * CacheObserver on the AdCacheService, has the filler fill that placement and refill inside
 * runExclusive, and waits for the observer's onAdded. onAdded delivers a LoadableResult built by
 * the AdCacheHandler. Fullscreen results report a close through onPromiseClosed, which hands the
 * closed ad's type config back to the filler. logMessage does the reverse of the fill: it removes
 * the placement from the filler's store and refills.
 */
package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.adrepository.entities.AdLoadData
import com.drabenex.xmediator.core.domain.adrepository.entities.AdTypeConfig
import com.drabenex.xmediator.core.domain.adrepository.entities.PlacementInstance
import com.drabenex.xmediator.core.domain.adrepository.utils.AdRepositoryLogger
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdClosedResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

internal class AdRepository(
    coroutineDispatchers: CoroutineDispatchers,
    private val cacheService: AdCacheService,
    private val adRepositoryFillerService: AdRepository2,
    private val adPromiseFactory: AdCacheHandler,
    private val adRepositoryValidator: AdCacheChecker,
    adCacheType: AdCacheType,
) : AdRepositoryCallbacks {

    private val logTag: String = "$adCacheType(adRepository)"
    /**
     * SupervisorJob keeps a failing child from cancelling the scope. getLoadableFromCache strips
     * this job and borrows only the dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + coroutineDispatchers.context.value)

    /**
     * Unknown placements fail at once with NoAdRepositoryError, without registering an observer or
     * waiting.
     */
    override suspend fun fetchAd(adLoadData: AdLoadData): Either<LoadFailure, LoadableResult> =
        if (!adRepositoryValidator.isPlacementCached(adLoadData.placementId)) {
            AdRepositoryLogger.debug(logTag) { errorMessage(adLoadData) }
            error(LoadFailure.NoAdRepositoryError)
        } else {
            getLoadableFromCache(adLoadData)
        }

    /**
     * Suspends until the observer registered in requestAd resumes the callback. The wait runs on
     * the scope's dispatcher but under the caller's job, so cancelling the caller ends it and
     * unregisters its observer.
     */
    private suspend fun getLoadableFromCache(adLoadData: AdLoadData): Either<LoadFailure, LoadableResult> {
        // Declared outside wrapCallback so the finally block can unregister it whether the wait
        // resumes, throws or is cancelled. It stays null if requestAd never returned. After a
        // cache hit the observer has already removed itself, so this removal matters for the
        // cancelled and failing paths.
        var observer: CacheObserver? = null
        return try {
            wrapCallback(scope.coroutineContext.minusKey(Job)) { callback ->
                observer = requestAd(adLoadData, callback)
            }
        } finally {
            observer?.let { cacheService.removeObserver(it) }
        }
    }

    override fun startFiller(adTypeConfig: AdTypeConfig) {
        adRepositoryFillerService.updateAdTypeConfig(adTypeConfig)
    }

    /**
     * Apart from logging, removes the placement from the filler's adStore and calls refill inside
     * one runExclusive block, the same way requestAd pairs fill with refill.
     */
    override fun logMessage(placementId: String) = with(adRepositoryFillerService) {
        AdRepositoryLogger.debug(logTag) { closeLogMessage(placementId) }
        runExclusive {
            AdRepositoryLogger.info(cacheKey) { closeAdLogMessage(placementId) }
            adStore.remove(placementId)
            refill()
        }
    }

    private fun requestAd(
        adLoadData: AdLoadData,
        callback: SafeContinuation<Either<LoadFailure, LoadableResult>>,
    ): CacheObserver {
        AdRepositoryLogger.debug(logTag) { getAdMessage(adLoadData) }
        val adRepositoryCacheObserver = CacheObserver(
            cacheService,
            adPromiseFactory,
            { adClosedResult -> onPromiseClosed(adClosedResult) },
            { loadable -> resumeWithAd(loadable, callback) }
        )
        // Registering before fill and refill means an ad added to the cache during refill still
        // reaches this observer.
        cacheService.addObserver(adRepositoryCacheObserver)
        val placementId = adLoadData.placementId
        with(adRepositoryFillerService) {
            runExclusive {
                AdRepositoryLogger.info(cacheKey) { fillAdLogMessage(placementId) }
                adStore.fill(placementId)
                refill()
            }
        }
        return adRepositoryCacheObserver
    }

    /**
     * Passes the closed ad's type config back through startFiller, so each fullscreen close
     * updates the filler's config.
     */
    private fun onPromiseClosed(closed: AdClosedResult) = startFiller(closed.source.adTypeConfig)

    private fun resumeWithAd(
        loadable: LoadableResult?,
        callback: SafeContinuation<Either<LoadFailure, LoadableResult>>,
    ) {
        // A null from the handler resumes the caller with CacheError instead of leaving it
        // suspended.
        if (loadable != null) {
            callback.resume(success(loadable))
        } else {
            callback.resume(error(LoadFailure.CacheError))
        }
    }

    private fun errorMessage(adLoadData: AdLoadData) = "No ad repository Error: ${adLoadData.placementId}"
    private fun getAdMessage(repositoryRequest: AdLoadData) = "getAd: $repositoryRequest"
    private fun closeLogMessage(placementId: String) = "#onClose $placementId"
    private fun closeAdLogMessage(placementId: String) = "close ad $placementId"
    private fun fillAdLogMessage(placementId: String) = "fill ad $placementId"

    /**
     * Waits for a single cache addition per request. The added PlacementInstance is only logged,
     * and the result comes from the handler: createLoadable for banner caches, and
     * createChangeListener for fullscreen caches. createChangeListener receives onClosed, so a
     * closed ad reaches onPromiseClosed.
     */
    inner class CacheObserver(
        private val adCacheService: AdCacheService,
        private val adPromiseFactory: AdCacheHandler,
        private val onClosed: (AdClosedResult) -> Unit,
        private val callback: (LoadableResult?) -> Unit,
    ) : AdCacheService.AdCacheObserver {
        private fun cacheHitMessage(cacheHitInfo: PlacementInstance) = "onAdded: cache hit with $cacheHitInfo"

        override fun onAdded(added: PlacementInstance) {
            AdRepositoryLogger.debug("") { cacheHitMessage(added) }
            // Unregisters before building the result, so a later addition cannot invoke the same
            // callback again.
            adCacheService.removeObserver(this)
            val result = when (adPromiseFactory.adCacheType) {
                is AdCacheType.BannerCacheType -> adPromiseFactory.createLoadable()
                is AdCacheType.FullscreenCacheType -> adPromiseFactory.createChangeListener(onClosed)
            }
            callback(result)
        }

        override fun toString(): String = "AdRepositoryCacheObserver"
    }
}
