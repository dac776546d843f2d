/*
 * Collects tracking events into an id-ordered pending set and sends them in batches through the
 * notifier repository. handle wraps each payload in a BatchEvent and appends it together with any
 * notifications the payload carries. It then either sends at once or arms a single idle timer.
 * sendBatch cancels the timer, swaps the pending set for an empty one and sends off-thread; on
 * failure the events go back and the timer is re-armed. Writes to pendingEvents and currentBuffer
 * happen under the instance monitor.
 */
package com.drabenex.xmediator.core.domain.tracking.batch

import com.drabenex.xmediator.core.domain.buffer.utils.CoroutineTimer
import com.drabenex.xmediator.core.domain.core.ElapsedTimeProvider
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.segmentation.stats.StatsTracker
import com.drabenex.xmediator.core.domain.segmentation.stats.snapshot
import com.drabenex.xmediator.core.domain.tracking.BatchNotifierConfiguration
import com.drabenex.xmediator.core.domain.tracking.MatchType
import com.drabenex.xmediator.core.domain.tracking.NotificationPayload
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.infrastructure.repositories.NotifierRepository
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class EventBatcher(
    private val configuration: BatchNotifierConfiguration,
    private val notifierRepository: NotifierRepository,
    private val batchRequestFactory: BatchRequestFactory,
    private val dispatchers: CoroutineDispatchers,
    private val segmentationSessionService: StatsTracker
) : TrackingBatchHandler {
    /**
     * Non-null while an idle timer is armed. scheduleFlush creates one only when this is null, and
     * sendBatch cancels and clears it, so at most one timer waits at a time.
     */
    private var currentBuffer: CoroutineTimer? = null
    private val timeProvider: TimeProvider = ElapsedTimeProvider()
    /**
     * The SupervisorJob keeps one failed send coroutine from cancelling the scope and every later
     * send.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.context.value)
    /**
     * The reference lets a drain swap in a fresh set with getAndSet, so events added afterwards
     * land in the new set and not in the batch being sent.
     */
    private val pendingEvents = AtomicReference(ConcurrentSkipListSet<BatchEvent>())

    override fun handle(event: MatchType, payload: NotificationPayload) {
        val batchEvent = BatchEvent(
            id = payload.eventId,
            event = event,
            timestamp = timeProvider.now(),
            sessionId = payload.sessionId,
            placementId = payload.placementId,
            type = payload.type,
            result = payload.loadResult,
            userProperties = payload.userProperties,
            stats = payload.stats,
            consent = payload.consent,
            showDetails = payload.showDetails,
            adOpportunityReport = payload.adOpportunityReport,
            sessionScope = payload.sessionScope,
            globalStatsReport = payload.globalStatsReport,
            device = payload.device,
            discardedCachedInstances = payload.discardedCachedInstances,
            appDetails = payload.appDetails,
            adSpace = payload.adSpace,
            winnerInstance = payload.winnerInstance,
        )
        // Adding under the same monitor that guards the swap means an add cannot land in a set
        // that has already been drained and would otherwise be lost.
        synchronized(this) {
            // Carried notifications join the same set, so any whose id is already pending collapse
            // into the existing entry.
            payload.batchNotifications?.let { pendingEvents.get().addAll(it) }
            pendingEvents.get().add(batchEvent)
        }

        XMediatorLogger.info(TAG) { buildAppendMessage(event, batchEvent) }

        // Trigger events send at once unless ignoreBanTriggers is set and the ad is a banner. The
        // size rule fires when the count reaches maxSize, e.g. maxSize 10 sends at 10 or more
        // pending.
        if ((event in configuration.triggers && (!configuration.ignoreBanTriggers || payload.type != AdType.BANNER)) ||
            (pendingEvents.get().size >= configuration.maxSize)
        ) {

            XMediatorLogger.info(TAG) { conditionMetMessage() }

            sendBatch()
        } else {
            // An armed timer is not reset here, so the idle wait counts from the first unsent
            // event, not the latest one.
            scheduleFlush()
        }
    }

    /**
     * This uses the same trigger set as handle but ignores ignoreBanTriggers and the ad type.
     */
    fun isTrigger(matchType: MatchType) = matchType in configuration.triggers

    /**
     * Takes every pending event out of the queue; a timer then finds nothing to send.
     */
    @Synchronized
    fun flush(): List<BatchEvent> = pendingEvents.getAndSet(ConcurrentSkipListSet()).toList()

    private companion object {
        fun buildAppendMessage(event: MatchType, batchEvent: BatchEvent) =
            "Appending event: ${event.name}, id = ${batchEvent.id}"

        fun conditionMetMessage() = "Condition met, trying to send events"

        fun sleepingMessage(batcher: EventBatcher) =
            "Sleeping for ${batcher.configuration.maxIdleMillis} millis"
    }

    @Synchronized
    private fun sendBatch() {
        // Cancelling first stops a pending timer from firing a second send. Clearing the field
        // lets the next handle arm a fresh timer.
        currentBuffer?.cancel()
        currentBuffer = null

        // If nothing is pending, for example when the timer fires after flush, the method returns
        // and no request is made.
        val allEvents = pendingEvents.getAndSet(ConcurrentSkipListSet()).takeIf(Set<BatchEvent>::isNotEmpty)
            ?: return

        val events = allEvents.toList()

        // The batch timestamp and the stats snapshot are taken once, at drain time, and not per
        // event.
        val timestamp = timeProvider.now()
        val segmentStats = segmentationSessionService.snapshot
        val batch = BatchRequest(
            events = events.toList(),
            timestamp = timestamp,
            appDetails = batchRequestFactory.appDetails,
            sessionStatsReportTimeSeries = segmentStats
        )

        // The repository call runs in the scope, so sendBatch returns without holding the monitor
        // while the request is in flight.
        scope.launch {
            XMediatorLogger.info(TAG) {
                "Send ${batch.events.size} events: [${batch.events.joinEventSummaries()}]"
            }

            // On success the events are simply dropped, because they have already left the pending
            // set.
            when (val result = notifierRepository.sendBatchRequest(batch)) {
                is Either.Error -> {
                    val error = result.error
                    XMediatorLogger.info(TAG) {
                        "Batch of ${batch.events.size} events failed: $error"
                    }

                    // Retry
                    synchronized(this@EventBatcher) { pendingEvents.get().addAll(batch.events) }
                    // The failed events are sent again after maxIdleMillis, or sooner if a trigger
                    // or the size rule fires first. Ids already re-added by a newer payload
                    // collapse.
                    scheduleFlush()
                }
                is Either.Success -> Unit
            }
        }
    }

    @Synchronized
    private fun scheduleFlush() {
        // The early return keeps repeated calls from replacing a timer that is already armed.
        if (currentBuffer != null) return
        currentBuffer = CoroutineTimer(dispatchers.context.value)

        XMediatorLogger.info(TAG) { sleepingMessage(this) }
        // With maxIdleMillis 5000, the callback sends whatever is pending 5000 ms after the timer
        // was armed.
        currentBuffer?.schedule(configuration.maxIdleMillis) {
            XMediatorLogger.info(TAG) { "Finished sleeping, trying to send events" }

            sendBatch()
        }
    }
}
