/*
 * Serves ad load requests from a cache: loadAd registers an observer on the cache service, then
 * asks the filler to fill the requested placement and reload its fillers. When the cache reports
 * an added placement instance, the observer unregisters itself and resumes the waiting call with a
 * loadable built by the cache handler. For fullscreen ads that loadable carries a close callback
 * that launches resolvePlacement, which removes the placement from the filler's provider and
 * reloads fillers. Background work runs in a SupervisorJob scope on the computation dispatcher, so
 * one failed child coroutine does not cancel the others.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adrepository.AdCacheHandler
import com.drabenex.xmediator.core.domain.adrepository.AdCacheService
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
import kotlinx.coroutines.launch

internal class AdRepository(
    coroutineDispatchers: CoroutineDispatchers,
    private val cacheService: AdCacheService,
    private val adRepositoryFillerService: FillerAdRepository,
    private val adPromiseFactory: AdCacheHandler,
    adCacheType: AdCacheType
) : AdRepository2 {
    private val scope = CoroutineScope(SupervisorJob() + coroutineDispatchers.computation)
    private val logTag = "$adCacheType(adRepository) - refactor"

    override suspend fun cacheAd(params: AdTypeConfig) {
        // Caching is handed entirely to the filler; this class only reacts to what the cache
        // service reports.
        adRepositoryFillerService.start(params)
    }

    override suspend fun loadAd(data: AdLoadData): Either<LoadFailure, LoadableResult> {
        // Suspends until the cache observer resumes the continuation. A null loadable resumes with
        // LoadFailure.CacheError instead of a success. Cancelling the caller ends the wait and
        // unregisters its observer.
        var listener: AdCacheService.AdCacheObserver? = null
        return try {
            wrapCallback(scope.coroutineContext.minusKey(Job)) {
                // The observer is kept so the finally block can unregister it after cancellation
                // or failure, since on success onAdded has already removed it.
                listener = requestAd(data, it)
            }
        } finally {
            // Runs on every exit, including cancellation; listener is still null if requestAd
            // threw before returning.
            listener?.let { cacheService.removeObserver(it) }
        }
    }

    override suspend fun resolvePlacement(placementId: String) {
        AdRepositoryLogger.debug(logTag) { onCloseMessage(placementId) }
        // Goes through the same semaphore as the fill step in requestAd and as FetchAdAction, so
        // closing, filling and refreshing all pass the same guard.
        adRepositoryFillerService.semaphore.execute("") {
            AdRepositoryLogger.info(adRepositoryFillerService.tag) { closeAdMessage(placementId) }
            // The closed placement is removed before reloadFillers, so the reload works from the
            // updated placement set.
            adRepositoryFillerService.adPlacementProvider.remove(placementId)
            adRepositoryFillerService.reloadFillers()
        }
    }

    /**
     * One-shot observer: it acts on the first added instance it is notified of, without comparing
     * it to the requested placement.
     */
    inner class AdRepositoryCacheObserver(
        private val adCacheService: AdCacheService,
        private val adPromiseFactory: AdCacheHandler,
        private val onClosed: (AdClosedResult) -> Unit,
        private val callback: (LoadableResult?) -> Unit
    ) : AdCacheService.AdCacheObserver {
        override fun onAdded(added: PlacementInstance) {
            AdRepositoryLogger.debug("") { cacheHitMessage(added) }
            // Unregistering first means later cache additions are not delivered to this observer,
            // so the continuation is resumed only from this first hit.
            adCacheService.removeObserver(this)
            // Only the close-notifying cache type gets told when the ad is closed
            val loadable = when (adPromiseFactory.adCacheType) {
                is AdCacheType.BannerCacheType -> adPromiseFactory.createLoadable()
                is AdCacheType.FullscreenCacheType -> adPromiseFactory.createChangeListener(onClosed)
            }
            callback(loadable)
        }

        override fun toString() = "AdRepositoryCacheObserver"
    }

    companion object {
        private fun onCloseMessage(placementId: String) = "#onClose ${placementId}"
        private fun getAdMessage(data: AdLoadData): String = "getAd: $data"
        private fun cacheHitMessage(pi: PlacementInstance) = "onAdded: cache hit with $pi"
        private fun closeAdMessage(placementId: String) = "close ad ${placementId}"
        private fun fillAdMessage(placementId: String) = "fill ad ${placementId}"


        /**
         * Returns right after launching the fill, so the caller suspends in wrapCallback while the
         * fill runs in the repository scope.
         */
        private fun AdRepository.requestAd(data: AdLoadData, continuation: SafeContinuation<Either<LoadFailure, LoadableResult>>): AdCacheService.AdCacheObserver {
            AdRepositoryLogger.debug(logTag) { getAdMessage(data) }
            // onClosed launches a coroutine because resolvePlacement suspends and the close
            // callback is a plain function.
            val listener = AdRepositoryCacheObserver(
                adCacheService = cacheService,
                adPromiseFactory = adPromiseFactory,
                onClosed = { onAdClosed ->
                    scope.launch { resolvePlacement(onAdClosed.adInstance.placementId) }
                },
                callback = { loadable ->
                    val value = loadable?.success() ?: LoadFailure.CacheError.error()
                    continuation.resume(value)
                }
            )
            // The observer is registered before the fill is launched, so an ad that the fill adds
            // to the cache cannot arrive before anyone is listening.
            cacheService.addObserver(listener)
            scope.launch {
                adRepositoryFillerService.semaphore.execute("") {
                    AdRepositoryLogger.info(adRepositoryFillerService.tag) { fillAdMessage(data.placementId) }
                    adRepositoryFillerService.adPlacementProvider.fill(data.placementId)
                    // Reloading after the fill gives the fillers a chance to refill for other
                    // placements.
                    adRepositoryFillerService.reloadFillers()
                }
            }
            return listener
        }
    }
}
