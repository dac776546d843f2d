/*
 * Stores ad revenue and durations per session, and turns them, once, into a SegmentStats report
 * that getSnapshot returns. start wires three triggers: the configuration flow starts or stops a
 * periodic updater, each session change launches flush, and app visibility stops the updater when
 * hidden and restarts it otherwise. The updater's callback also launches flush, which holds a
 * mutex and builds reports only while none exist.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats

import com.drabenex.xmediator.core.domain.banner.AppVisibility
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.initialization.InitializationSession
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.SegmentationSessionConfigurationRepository
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.SegmentationSessionRepository
import com.drabenex.xmediator.core.domain.segmentation.stats.util.SessionUpdaterExecutor
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class SegmentationTracker(
    private val sessionManager: InitializationSession,
    private val segmentationSessionRepository: SegmentationSessionRepository,
    private val segmentationSessionConfigurationRepository: SegmentationSessionConfigurationRepository,
    private val scope: CoroutineScope,
    private val appVisibilityState: AppVisibilityState,
    private val executorService: SessionUpdaterExecutor,
    private val dispatchers: CoroutineDispatchers,
) : StatsTracker {

    /**
     * Volatile so that getSnapshot, which reads without the mutex, sees the value that flush
     * writes from a background coroutine; it stays null until the first flush completes.
     */
    @Volatile
    private var reports: SegmentStats? = null

    /**
     * Serialises flush, so that two triggers firing together cannot both find reports null and
     * generate them twice.
     */
    private val flushMutex = Mutex()

    override fun getSnapshot(): SegmentStats? = reports

    override suspend fun trackRevenue(type: AdType, revenue: Float) {
        XMediatorLogger.info(Category.segmentation) { "Impression tracked: $type, $revenue" }
        // Keyed by sessionManager.sessionId(), while flush reports on sessionManager.session.id.
        segmentationSessionRepository.insert(
            sessionId = sessionManager.sessionId(),
            type = type,
            value = revenue,
        )
    }

    override suspend fun trackDuration(type: AdType, duration: Long) {
        XMediatorLogger.info(Category.segmentation) { "Close tracked: $type, $duration" }
        segmentationSessionRepository.insert(
            sessionId = sessionManager.sessionId(),
            type = type,
            value = duration,
        )
    }

    override suspend fun flush() {
        flushMutex.withLock {
            XMediatorLogger.info(Category.segmentation) { "Generating reports..." }
            // Nothing in this class clears reports, so every later flush ends here; withLock
            // releases the mutex on this return.
            if (reports != null) {
                XMediatorLogger.debug(Category.segmentation) { "Reports already generated" }
                return
            }
            // Report timeframes come from the stored configuration; if that equals DEFAULT, they
            // are an empty list.
            this.reports = segmentationSessionRepository.generateReports(
                initializationSessionId = sessionManager.session.id,
                segmentIntervalsSeconds = segmentationSessionConfigurationRepository.getConfiguration().reportTimeframesSeconds,
            ).apply {
                XMediatorLogger.debug(Category.segmentation) { "Generated reports: $segments" }
            }
        }
    }

    override suspend fun trackEvent(configuration: SegmentationSessionConfiguration) {
        XMediatorLogger.info(Category.segmentation) { "Saving configuration: $configuration" }
        segmentationSessionConfigurationRepository.save(configuration)
    }

    private fun startSessionUpdater() {
        XMediatorLogger.debug(Category.segmentation) { "Starting session updater" }
        // Each call replaces onUpdate; the callback only launches flush, which does nothing
        // further once reports exist.
        executorService.onUpdate = {
            scope.launch(dispatchers.backgroundDispatcher.value) {
                flush()
            }
        }
        // The executor starts asynchronously, after this function returns, with the stored
        // interval in milliseconds; this is 5000 with DEFAULT.
        scope.launch(dispatchers.backgroundDispatcher.value) {
            val updateInterval = segmentationSessionConfigurationRepository.getConfiguration()
                .intervalUpdateTimeMs
            executorService.start(updateInterval, TimeUnit.MILLISECONDS)
        }
    }

    private fun stopSessionUpdater() {
        XMediatorLogger.debug(Category.segmentation) { "Stopping session updater" }
        executorService.stop()
    }

    override fun start() {
        XMediatorLogger.info(Category.segmentation) { "Segmentation service started" }
        scope.launch(dispatchers.backgroundDispatcher.value) {
            // collectLatest drops handling of an older configuration when a newer one arrives.
            // intervalUpdateTimeMs is a non-null Long, so null stops the updater and any
            // configuration starts it.
            segmentationSessionConfigurationRepository.configuration.collectLatest { sessionConfiguration ->
                if (sessionConfiguration?.intervalUpdateTimeMs != null) {
                    startSessionUpdater()
                } else {
                    stopSessionUpdater()
                }
            }
        }
        // Each session change launches flush; only a flush that still finds reports null generates
        // anything.
        sessionManager.sessionChangeObservers.add {
            scope.launch(dispatchers.backgroundDispatcher.value) {
                flush()
            }
        }
        // Collected in scope without the background dispatcher. Every value other than HIDDEN
        // calls startSessionUpdater, as the configuration flow also does.
        appVisibilityState.visibility
            .onEach { visibilityState ->
                when (visibilityState) {
                    AppVisibility.HIDDEN -> stopSessionUpdater()
                    else -> startSessionUpdater()
                }
            }
            .launchIn(scope)
    }
}
