package com.drabenex.xmediator.core.domain.stats

import com.drabenex.xmediator.core.domain.initialization.InitializationSession
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatus
import com.drabenex.xmediator.core.infrastructure.room.WaterfallResultEntity
import com.drabenex.xmediator.core.infrastructure.room.XMediatorDatabase
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * The waterfall winners kept in xmediator_db across app runs, each with the session counter it
 * was won in. The counter goes on from the newest stored row (1 when nothing is stored, which is
 * then a clean install) and grows by one on each new initialization session. On start, rows older
 * than RETENTION_HOURS and all but the newest MAX_ROWS are dropped.
 */
class LocalStatsRepository(
    database: XMediatorDatabase,
    session: InitializationSession,
    dispatcherContext: CoroutineContext,
    private val hoursAgoToMillis: (Int) -> Long,
) {
    private val dao = database.waterfallResultDao()
    private val logTag = Category("LOCAL-STATS")
    private val scope = CoroutineScope(
        SupervisorJob() + dispatcherContext + CoroutineExceptionHandler { _, e ->
            XMediatorLogger.warning(logTag) { "Local stats failed: $e" }
        }
    )

    @Volatile
    private var cleanInstall = false

    @Volatile
    private var sessionCounter: Long? = null

    private val loaded = scope.launch {
        val previous = dao.getLatestSessionCounter()
        val epochLimit = hoursAgoToMillis(RETENTION_HOURS)
        dao.trimWaterfallResults(MAX_ROWS, epochLimit)
        dao.trimImpressionDetails(MAX_ROWS, epochLimit)
        cleanInstall = previous == null
        sessionCounter = (previous ?: 0L) + 1
    }

    init {
        session.sessionChangeObservers.add {
            scope.launch {
                loaded.join()
                sessionCounter = sessionCounter?.plus(1)
            }
        }
    }

    /**
     * Null until the stored counter has been read and the old rows dropped.
     */
    fun appStatus(): AppStatus? = sessionCounter?.let { AppStatus(cleanInstall, it.toInt()) }

    fun saveWinner(event: BidEvent) {
        val ecpm = event.ecpm ?: return
        scope.launch {
            loaded.join()
            val counter = sessionCounter ?: return@launch
            dao.insert(
                WaterfallResultEntity(
                    0, event.placementId, event.adType, event.networkName, counter, ecpm, event.latencyMillis,
                    System.currentTimeMillis(),
                )
            )
        }
    }

    private companion object {
        const val RETENTION_HOURS = 72
        const val MAX_ROWS = 1000
    }
}
