/*
 * Checks LoadResultFactory.build, which turns the internal LoadResult2 into what the app sees: one
 * InstanceResult per instance result, in the same order, plus the winner's extras. The LoadResult2
 * is assembled by hand from four BidDetails kinds: a timeout, a no-fill failure, the winning bid
 * and an untried instance. That way each mapping branch is hit once.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceInformation
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.domain.banner.RefreshInterval
import com.drabenex.xmediator.core.domain.core.Clock
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.domain.waterfall.entities.LifecycleInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.time.Duration.Companion.milliseconds

class LoadResultFactoryTest {

    /**
     * The class name is derived from the name, so X gives com.example.XNetwork. Only the eCPM and
     * extras vary per call.
     */
    private fun resolution(id: String, name: String, ecpm: Float?, extras: Map<String, Any>? = null) =
        InstanceResolution(id, name, "com.example.${name}Network", ecpm, null, false, 1, null, extras)

    @Test
    fun theAppSeesEveryInstanceInWaterfallOrderAndTheWinnersExtras() {
        // AdapterLoadError.Timeout becomes InstanceError.Timeout in the app-facing list, keeping
        // its 300 ms latency and its configured eCPM of 4.
        val timeout = BidDetails.FailedInstanceResult(
            resolution("1", "LevelPlay", 4f), 300.milliseconds, AdapterLoadError.Timeout.toInstanceError()
        )
        // RequestFailed(204, NO_FILL, no ad) becomes InstanceError.LoadFailed with the same three
        // values.
        val noFill = BidDetails.FailedInstanceResult(
            resolution("2", "IronSource", null), 120.milliseconds,
            AdapterLoadError.RequestFailed(204, "NO_FILL", "no ad").toInstanceError()
        )
        // The winner carries its bid of 2.5, its latency and an AdapterLoadInfo. On Success,
        // creativeId stays creativeId and subNetwork shows up both as subNetworkName and as
        // adNetwork, while the instance name fills mediation.
        val winner = BidDetails.BidPrice(
            resolution("3", "MAX", 2.5f, mapOf("winner_partner_id" to "meta")), 2.5f, 80.milliseconds,
            AdapterLoadInfo(creativeId = "cr-9", subNetwork = "Meta")
        )
        // Unresolved becomes InstanceResult.Unused, which carries only the instance information,
        // with no latency or error.
        val notTried = BidDetails.Unresolved(resolution("4", "AppLovin", 1f))
        val loadResult = LoadResult2(
            placementId = "itt-main", adType = AdType.INTERSTITIAL,
            lifecycleInfo = LifecycleInfo("lid-1", 0, Clock()), waterfallId = "wf-1",
            waterfallInfo = WaterfallInfo(), filled = true, winningResult = winner,
            instanceResults = listOf(timeout, noFill, winner, notTried),
            mainResolutionMode = ResolutionMode.BASIC, secondaryResolutionMode = null, phase = null,
            bannerSettings = WaterfallSettings(RefreshInterval.Disabled.INSTANCE, null), notifyParams = null,
        )

        val result = LoadResultFactory.build(loadResult)

        assertEquals(
            listOf(
                InstanceResult.Failure(InstanceInformation("1", "LevelPlay", "com.example.LevelPlayNetwork", 4f), 300.milliseconds, InstanceError.Timeout),
                // No configured eCPM reads as 0
                InstanceResult.Failure(
                    InstanceInformation("2", "IronSource", "com.example.IronSourceNetwork", 0f), 120.milliseconds,
                    InstanceError.LoadFailed(204, "NO_FILL", "no ad")
                ),
                InstanceResult.Success(
                    InstanceInformation("3", "MAX", "com.example.MAXNetwork", 2.5f), 2.5f, 80.milliseconds,
                    creativeId = "cr-9", subNetworkName = "Meta", mediation = "MAX", adNetwork = "Meta"
                ),
                InstanceResult.Unused(InstanceInformation("4", "AppLovin", "com.example.AppLovinNetwork", 1f)),
            ),
            result.instances
        )
        // Extras come only from the winner's resolution, the third entry.
        assertEquals(mapOf("winner_partner_id" to "meta"), result.extras)
        // isMatched is read from loadResult after build and is expected to be true for this filled
        // result.
        assertEquals(true, loadResult.isMatched)
    }
}
