/*
 * toBidDetails turns each load outcome into the BidDetails used in results. Success becomes a
 * BidPrice and Failure a FailedInstanceResult, both with the resolution info converted and
 * durationMs turned into a Duration.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallInstanceResolutionInfo
import kotlin.time.Duration.Companion.milliseconds

/**
 * What loading one waterfall instance gave, after durationMs: a loaded adapter or an error.
 */
sealed class WaterfallResult {
    abstract val resolutionInfo: WaterfallInstanceResolutionInfo
    /**
     * Milliseconds; toBidDetails turns 250 into a Duration of 250 ms.
     */
    abstract val durationMs: Long

    data class Success(
        override val resolutionInfo: WaterfallInstanceResolutionInfo,
        override val durationMs: Long,
        val loadable: Loadable,
        val adapterLoadInfo: AdapterLoadInfo,
    ) : WaterfallResult() {
        /**
         * Swaps only the resolution info; duration, loadable and load info are kept.
         */
        fun withResolutionInfo(resolutionInfo: WaterfallInstanceResolutionInfo) = copy(resolutionInfo = resolutionInfo)

        /**
         * Computed on each read; the cast holds because toBidDetails maps every Success to a
         * BidPrice.
         */
        val bid: BidDetails.BidPrice get() = toBidDetails() as BidDetails.BidPrice
    }

    /**
     * The adapter error becomes an InstanceError when the result is converted to BidDetails.
     */
    data class Failure(
        override val resolutionInfo: WaterfallInstanceResolutionInfo,
        override val durationMs: Long,
        val reason: AdapterLoadError,
    ) : WaterfallResult()
}

/**
 * A success is priced at the instance's configured eCPM.
 */
fun WaterfallResult.toBidDetails(): BidDetails = when (this) {
    is WaterfallResult.Success -> BidDetails.BidPrice(
        resolutionInfo.toInstanceResult(),
        resolutionInfo.adapterConfiguration.ecpm,
        durationMs.milliseconds,
        adapterLoadInfo,
    )
    is WaterfallResult.Failure -> BidDetails.FailedInstanceResult(
        resolutionInfo.toInstanceResult(),
        durationMs.milliseconds,
        reason.toInstanceError(),
    )
}
