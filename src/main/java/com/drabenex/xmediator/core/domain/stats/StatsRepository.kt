package com.drabenex.xmediator.core.domain.stats

import com.drabenex.xmediator.core.domain.initialization.InitializationSession
import java.util.concurrent.ConcurrentHashMap

/**
 * Session stats per placement, sent with waterfall requests and events: how many loads were
 * started, the last winner (network, eCPM, latency), and the last waterfall request latency.
 * getAndClear hands the stats of a placement over once. Winners are also stored by localStats when set.
 */
class StatsRepository(val initializationSession: InitializationSession) : StatsRecorder {

    var localStats: LocalStatsRepository? = null

    private val placements = ConcurrentHashMap<String, MutableMap<String, Any>>()

    @Volatile
    private var lastLatencyMillis: Long? = null

    private fun statsOf(placementId: String) = placements.getOrPut(placementId) { ConcurrentHashMap() }

    override fun startPlacement(placementId: String) {
        val stats = statsOf(placementId)
        stats[LOADS] = ((stats[LOADS] as? Int) ?: 0) + 1
    }

    override fun placementStats(placementId: String): Map<String, Any> {
        val stats = HashMap<String, Any>(statsOf(placementId))
        lastLatencyMillis?.let { stats[REQUEST_LATENCY] = it }
        return stats
    }

    override fun recordBid(event: BidEvent) {
        val stats = statsOf(event.placementId)
        stats[LAST_NETWORK] = event.networkName
        event.ecpm?.let { stats[LAST_ECPM] = it }
        stats[LAST_LATENCY] = event.latencyMillis
        localStats?.saveWinner(event)
    }

    override fun reportLatency(latencyMillis: Long) {
        lastLatencyMillis = latencyMillis
    }

    fun getAndClear(placementId: String): Map<String, Any> =
        placementStats(placementId).also { placements.remove(placementId) }

    private companion object {
        const val LOADS = "loads"
        const val LAST_NETWORK = "last_network"
        const val LAST_ECPM = "last_ecpm"
        const val LAST_LATENCY = "last_latency"
        const val REQUEST_LATENCY = "request_latency"
    }
}
