/*
 * Routes one ad's tracking through two channels. sendAsync builds each payload on a background
 * scope and hands it to the EventBatcher, but only when the EventFilter enables that MatchType.
 * dispatchEvent and trackError save debugging-suite viewer events without consulting the filter at
 * all. trackLoadResult feeds both channels from one load result. batchTriggers pairs the filter
 * with the batcher's trigger check, and pendingNotifications flushes the batcher.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.tracking.batch.BatchTriggers
import com.drabenex.xmediator.core.domain.tracking.batch.EventBatcher
import com.drabenex.xmediator.core.domain.tracking.batch.PendingNotifications
import com.drabenex.xmediator.core.domain.tracking.batch.TAG
import com.drabenex.xmediator.core.domain.waterfall.entities.result.BidDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Phase
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceStore
import com.drabenex.xmediator.core.infrastructure.providers.UuidGenerator
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayload
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayloadFactory
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.SaveViewerEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The tracking of one ad (uuid): its events go, when the events filter lets them, to the batch of
 * the back end's xmediator/events, and to the debugging suite's event viewer.
 */
internal class AdTrackingAction(
    val payloadFactory: PayloadFactory,
    val trackingSettings: EventFilter,
    private val batchService: EventBatcher,
    val eventPayloadFactory: EventPayloadFactory,
    private val saveViewerEvent: SaveViewerEvent,
    val viewerEventSource: String?,
    val trackingStore: InstanceStore,
    @Suppress("unused") uuidGenerator: UuidGenerator,
    dispatchers: CoroutineDispatchers,
) {
    /**
     * With a SupervisorJob, one failed send does not cancel the other sends on this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.io.value)

    /**
     * An event is a trigger only when the filter enables it and the batcher also treats it as a
     * trigger, so a filtered-out event never triggers a batch.
     */
    val batchTriggers = BatchTriggers { trackingSettings.isTrackingEnabled(it) && batchService.isTrigger(it) }

    val pendingNotifications = PendingNotifications { batchService.flush() }

    /**
     * The payload is built in the background (it reads consent and stats), then queued.
     */
    fun sendAsync(matchType: MatchType, payload: suspend () -> NotificationPayload) {
        // Disabled events return here before any coroutine starts, so their payload lambda never
        // runs.
        if (!trackingSettings.isTrackingEnabled(matchType)) return
        scope.launch {
            // Exceptions from building or handling the payload are logged here and go no further.
            try {
                batchService.handle(matchType, payload())
            } catch (e: Exception) {
                XMediatorLogger.error(TAG) { "Event ${matchType.value} not tracked: $e" }
            }
        }
    }

    fun dispatchEvent(matchType: MatchType, result: LoadResult2, showDetails: ShowDetails?) {
        // This when covers every MatchType, so adding a MatchType requires a viewer type here.
        val type = when (matchType) {
            MatchType.MatchedRequest -> ViewerEvent.Type.Loaded
            MatchType.UnmatchedRequest -> ViewerEvent.Type.FailedToLoad
            MatchType.Impression -> ViewerEvent.Type.Impression
            MatchType.ImpressionError -> ViewerEvent.Type.FailedToShow
            MatchType.Click -> ViewerEvent.Type.Clicked
        }
        // The viewer event is saved even when the filter has disabled this match type for the back
        // end.
        sendViewerEvent(viewerEventSource, result.lifecycleInfo.id, type, eventPayloadFactory.build(result, showDetails))
    }

    fun sendViewerEvent(source: String?, lifecycleId: String?, type: ViewerEvent.Type, payload: EventPayload) {
        saveViewerEvent.execute(source, lifecycleId, type, payload)
    }

    /**
     * phase names the phase whose instance was loaded; without one the result's own fill decides.
     */
    fun trackLoadResult(result: LoadResult2, phase: Phase? = null) {
        // A non-null phase gives MatchedRequest even if result.isMatched is false. With no phase,
        // the result's own fill decides the match type.
        val matchType = if (phase != null || result.isMatched) MatchType.MatchedRequest else MatchType.UnmatchedRequest
        // bidPrice() runs inside the background lambda, and only when the event is enabled.
        sendAsync(matchType) { payloadFactory.create(result, bidDetails = result.bidPrice()) }
        // The viewer receives the same matchType, so both channels agree on matched versus
        // unmatched.
        dispatchEvent(matchType, result, null)
    }

    /**
     * notification is invoked only inside sendAsync, so it never runs for a filtered-out match
     * type.
     */
    fun trackEvent(matchType: MatchType, notification: ImpressionCacheNotification) =
        sendAsync(matchType) { notification() }

    /**
     * Goes to the viewer only; no back-end event is queued.
     */
    fun onAdRequest(matchType: MatchType, loadResult: LoadResult2, showDetails: ShowDetails?) =
        dispatchEvent(matchType, loadResult, showDetails)

    /**
     * Here the bid price alone decides the match type: null gives UnmatchedRequest. Only the
     * viewer receives the event.
     */
    fun onAdLoaded(bidPrice: BidDetails.BidPrice?, result: LoadResult2) =
        dispatchEvent(if (bidPrice != null) MatchType.MatchedRequest else MatchType.UnmatchedRequest, result, null)

    /**
     * Delegates to trackError, so a request error reaches only the event viewer.
     */
    fun onAdEvent(lifecycleId: String, error: LoadFailure.RequestError) = trackError(lifecycleId, error)

    /**
     * A failed waterfall request has no load result to send; the event viewer shows it.
     */
    fun trackError(lifecycleId: String, error: LoadFailure.RequestError) {
        // The payload is built from the HTTP error alone, with no load result and no show details.
        sendViewerEvent(
            viewerEventSource,
            lifecycleId,
            ViewerEvent.Type.FailedToLoad,
            eventPayloadFactory.build(httpError = error.httpError)
        )
    }
}
