/*
 * Turns a resolver run's per-instance results into one LoadResult2. The main create picks as
 * winner the last price whose instance id equals the configuration's id, so fill depends only on
 * that match. It lists the other mode's results after the run's own. The createForInstance form
 * forwards with an empty other list, so its secondaryResolutionMode is always null.
 */
package com.drabenex.xmediator.core.domain.waterfall

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.stats.StatsRecorder
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.BidDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolutionMode
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallSettings
import kotlinx.coroutines.Job

/**
 * Builds the load result of a resolver run. The winner is the priced result of adapterConfiguration
 * (the instance the run ended on); the results of the run for the other mode follow the run's own.
 */
internal class InternalLoadResultFactory(private val statsRecorder: StatsRecorder) {

    @Suppress("LongParameterList")
    fun create(
        placementId: String,
        adType: AdType,
        waterfall: Waterfall,
        customProperties: CustomProperties,
        bidDetails: List<BidDetails>,
        otherBidDetails: List<BidDetails>,
        adapterConfiguration: AdapterConfiguration?,
        resolvingFor: ResolutionMode,
        otherResult: ResolutionMode,
    ): LoadResult2 {
        // Failures are skipped by the type filter, and lastOrNull makes a later price for the same
        // id win. Example: [Price A, Failure B, Price B at 2.0, Price B at 3.0] with configuration
        // B gives the 3.0 price. A null configuration, or no price for B, gives null and filled =
        // false.
        val winner = adapterConfiguration?.let { config ->
            bidDetails.filterIsInstance<BidDetails.BidPrice>().lastOrNull { it.instanceResolution.id == config.id }
        }
        // otherResult is reported only when otherBidDetails has entries; with an empty list the
        // secondary mode is null even if one was passed. Phase, notify params and banner auto
        // refresh come straight from the waterfall.
        return LoadResult2(
            placementId = placementId,
            adType = adType,
            lifecycleInfo = waterfall.adLifecycle,
            waterfallId = waterfall.id,
            waterfallInfo = waterfall.waterfallInfo,
            filled = winner != null,
            winningResult = winner,
            instanceResults = bidDetails + otherBidDetails,
            mainResolutionMode = resolvingFor,
            secondaryResolutionMode = if (otherBidDetails.isEmpty()) null else otherResult,
            phase = waterfall.nextPhase,
            bannerSettings = WaterfallSettings(waterfall.autoRefresh, null),
            notifyParams = waterfall.notifyParams,
        )
    }

    /**
     * The form the instance repository uses for a single result; its jobs are not part of the
     * result.
     */
    @Suppress("LongParameterList", "UNUSED_PARAMETER")
    @JvmName("createForInstance")
    fun create(
        placementId: String,
        adType: AdType,
        waterfall: Waterfall,
        customProperties: CustomProperties,
        instanceResults: List<BidDetails>,
        jobs: List<Job>,
        adapterConfig: AdapterConfiguration,
        originalMode: ResolutionMode,
        resolutionMode: ResolutionMode,
    ): LoadResult2 = create(
        placementId = placementId,
        adType = adType,
        waterfall = waterfall,
        customProperties = customProperties,
        bidDetails = instanceResults,
        otherBidDetails = emptyList(),
        adapterConfiguration = adapterConfig,
        resolvingFor = resolutionMode,
        otherResult = originalMode,
    )
}
