/*
 * Sits between the waterfall and an AdTrackingAction. onAdLoaded and onAdEvent pass straight
 * through. onAdRequest reports the result at once or stores it, depending on resultReady.
 * Reporting builds an opportunity report from requestInfo, classifies the request as matched or
 * unmatched, and then sends a tracking event followed by the request notification.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.tracking.AdOpportunityReport
import com.drabenex.xmediator.core.domain.tracking.AdOpportunityState
import com.drabenex.xmediator.core.domain.tracking.AdTrackingAction
import com.drabenex.xmediator.core.domain.tracking.ImpressionCacheNotification
import com.drabenex.xmediator.core.domain.tracking.MatchType
import com.drabenex.xmediator.core.domain.tracking.WaterfallTracker
import com.drabenex.xmediator.core.domain.waterfall.entities.result.BidDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2

/**
 * Holds back the last load result until delivery is enabled.
 */
internal class LoadResultBuffer(private val notifierService: AdTrackingAction) : WaterfallTracker {
    /**
     * When this is null, deliverLoadResult sends a null report.
     */
    var requestInfo: AdOpportunityState? = null
    var pendingResult: LoadResult2? = null
    /**
     * While this is false, onAdRequest only overwrites pendingResult and reports nothing.
     */
    var resultReady = false

    override fun onAdRequest(loadResult: LoadResult2) {
        if (resultReady) {
            deliverLoadResult(loadResult)
        } else {
            // Only the latest result is kept until delivery is enabled
            pendingResult = loadResult
        }
    }

    fun deliverLoadResult(loadResult: LoadResult2) {
        val adReport = requestInfo?.let { info ->
            AdOpportunityReport(
                info.readyChecks,
                info.notReadyChecks,
                info.failToShows,
                info.timeUntilFirstCheck,
                info.timeUntilLastCheck
            )
        }

        // For example, an unmatched result gives MatchType.UnmatchedRequest, which picks both the
        // tracking setting that is checked and the event type that is sent.
        val matchType = if (loadResult.isMatched) MatchType.MatchedRequest else MatchType.UnmatchedRequest
        // The tracking snapshot is taken only when tracking is enabled for that match type;
        // otherwise the notification carries null.
        val trackingStore = if (!notifierService.trackingSettings.isTrackingEnabled(matchType)) null else notifierService.trackingStore.getTrackingSnapshot()
        notifierService.trackEvent(matchType, ImpressionCacheNotification(notifierService, loadResult, adReport, trackingStore))
        notifierService.onAdRequest(matchType, loadResult, null)
    }

    override fun onAdLoaded(bidPrice: BidDetails.BidPrice?, lastLoadResult: LoadResult2) {
        notifierService.onAdLoaded(bidPrice, lastLoadResult)
    }

    override fun onAdEvent(lifecycleId: String, error: LoadFailure.RequestError) {
        notifierService.onAdEvent(lifecycleId, error)
    }
}
