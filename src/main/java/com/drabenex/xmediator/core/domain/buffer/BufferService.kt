/*
 * Loads a fullscreen ad for a placement by prebidding, when enabled, and then running the
 * waterfall, or it hands out a preloaded result kept per ad type and placement. With cacheAd, each
 * successful load launches a background resolve, and that resolve's success is stored for the next
 * load, destroying any result it replaces. A stored result is used only when its loadable is a
 * Showable that reports ready; otherwise it is destroyed and a fresh resolve runs.
 */
package com.drabenex.xmediator.core.domain.buffer

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.di.XMediatorDependencies
import com.drabenex.xmediator.core.domain.buffer.entities.Placement
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.prebid.entities.PrebidBid
import com.drabenex.xmediator.core.domain.waterfall.WaterfallCache
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepository
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Loads fullscreen ads on demand (prebid, when enabled, then the waterfall); the load hears the
 * bidders' results once the bids are fetched. With cacheAd the
 * next ad of the placement is preloaded once one is handed over, and a later load takes it if it
 * is still ready.
 */
class BufferService(
    private val dispatchers: CoroutineDispatchers,
    private val waterfallCache: WaterfallCache,
    val application: Application,
) {
    /**
     * Holds at most one preloaded result per Placement. Because remove is atomic, two concurrent
     * loads cannot both take the same result.
     */
    private val buffered = ConcurrentHashMap<Placement, LoadableResult>()
    /**
     * The SupervisorJob keeps one failed preload from cancelling the scope's other preloads.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.background)

    @Suppress("LongParameterList")
    suspend fun load(
        placementId: String,
        uuid: String,
        adType: AdType,
        activityRef: WeakReference<Activity?>,
        customProperties: CustomProperties,
        prebiddingEnabled: Boolean,
        cacheAd: Boolean,
        onPrebiddingFinished: (PrebiddingResults) -> Unit,
    ): Either<LoadFailure, LoadableResult> {
        val placement = Placement(adType, placementId)
        // Removing the entry first means a preloaded ad is handed out only once. A missing or
        // non-ready entry yields null, and the elvis then falls through to resolve.
        val result = buffered.remove(placement)?.let { preloaded ->
            if ((preloaded.loadable as? Showable)?.isReady() == true) {
                Either.Success(preloaded)
            } else {
                preloaded.loadable.destroy()
                null
            }
        } ?: resolve(placementId, uuid, adType, activityRef, customProperties, prebiddingEnabled, onPrebiddingFinished)
        if (cacheAd && result is Either.Success) {
            scope.launch {
                // The preload passes an empty callback, so prebidding results reach only the
                // caller that is waiting on this load.
                val next = resolve(placementId, uuid, adType, activityRef, customProperties, prebiddingEnabled) {}
                // put returns the result it replaced, which is destroyed rather than silently
                // dropped.
                if (next is Either.Success) buffered.put(placement, next.value)?.loadable?.destroy()
            }
        }
        return result
    }

    private suspend fun resolve(
        placementId: String,
        uuid: String,
        adType: AdType,
        activityRef: WeakReference<Activity?>,
        customProperties: CustomProperties,
        prebiddingEnabled: Boolean,
        onPrebiddingFinished: (PrebiddingResults) -> Unit,
    ): Either<LoadFailure, LoadableResult> {
        val dependencies = XMediatorDependencies
        // The cast changes only the generic type; the reference is passed on as is, even if it has
        // been cleared.
        @Suppress("UNCHECKED_CAST")
        val activity = activityRef as WeakReference<Activity>
        // Without prebidding, the waterfall receives a PrebidBid built from two empty lists.
        val bids = if (prebiddingEnabled) {
            // onPrebiddingFinished runs as soon as the bids arrive, before the waterfall starts.
            dependencies.createPrebidAction(placementId, adType, application, activity, uuid).getBids()
                .also { onPrebiddingFinished(PrebiddingResults(it.results)) }
        } else {
            PrebidBid(emptyList(), emptyList())
        }
        val waterfall = dependencies.createWaterfallLoader(
            placementId = placementId,
            adType = adType,
            uuid = uuid,
            clearInstall = SessionParamsRepository.initSettings.test,
            testMode = SessionParamsRepository.initSettings.verbose,
            activityWeakReference = activity,
            loadResultNotifier = dependencies.createAdTrackingAction(placementId, adType, uuid),
        )
        return waterfall.execute(dependencies.adLifecycleFactory.value.create(placementId), bids, customProperties)
    }
}
