/*
 * Polls the tracked banner view on the main dispatcher every interval and adds up consecutive
 * viewable time. When that time reaches minViewTime, or when the network reports an impression, it
 * records one impression through AdTracker and hands the resulting id to the listener. The tracked
 * flag turns later triggers into no-ops until reset().
 */
package com.drabenex.xmediator.core.domain.banner.impressiontracking

import com.drabenex.xmediator.core.domain.banner.BannerState
import com.drabenex.xmediator.core.domain.banner.TrackedBanner
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.tracking.AdTracker
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Counts one impression per shown banner: after the view has been viewable (by the banner
 * config's threshold) for minViewTime, checked every interval, or when the network reports one.
 */
internal class BannerImpressionTracker(
    private val placementId: String,
    private val loadResult: LoadResult2,
    private val adTracker: AdTracker,
) : ImpressionTracker {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var job: Job? = null
    private var listener: ((ImpressionEvent) -> Unit)? = null
    private var tracked = false

    /**
     * Uses the server's banner settings when present. Otherwise it falls back to a 1000 ms minimum
     * view time, a 200 ms interval and 50 percent of the area visible.
     */
    val bannerState: BannerState = loadResult.bannerSettings.bannerState ?: BannerState.DEFAULT

    /**
     * The view measured for viewability; without one only a network impression counts.
     */
    var trackedBanner: TrackedBanner? = null

    override fun startTracking() {
        val banner = trackedBanner ?: return
        job?.cancel()
        job = scope.launch {
            var viewableMillis = 0L
            while (isActive && !tracked) {
                delay(bannerState.interval)
                // A non-viewable check resets the count. With a 200 ms interval and a 1000 ms
                // minViewTime, five viewable checks in a row are needed.
                viewableMillis = if (banner.isViewable()) viewableMillis + bannerState.interval else 0L
                if (viewableMillis >= bannerState.minViewTime) track(null)
            }
        }
    }

    fun onNetworkImpression(info: AdapterImpressionInfo?) = track(info)

    override fun onImpressionTracked(listener: Function1<in ImpressionEvent, Unit>) {
        this.listener = listener
    }

    override fun reset() {
        job?.cancel()
        // Clearing the flag lets the next startTracking() or network impression count a new
        // impression.
        tracked = false
    }

    private fun track(info: AdapterImpressionInfo?) {
        // Makes sure the polled impression and the network impression together count only once.
        if (tracked) return
        tracked = true
        job?.cancel()
        val impressionId = adTracker.trackImpression(info)
        listener?.invoke(ImpressionEvent(impressionId, info))
    }

    override fun toString(): String = "BannerImpressionTracker($placementId)"
}
