/*
 * Reports the life of one loaded ad (show timing, impression, impression error and click) to the
 * tracking notifier and the event dispatcher. Each track call looks up the current waterfall
 * result for the stored impression info and builds ShowDetails from the time measured between
 * construction and onPlacementShown. It then hands a payload-building lambda to sendAsync and
 * passes the same event to dispatchEvent. Call onPlacementShown first, or elapsedTime stays 0 and
 * placement stays null. Call trackImpression before trackImpressionError and trackClick, because
 * it stores the impression info they use for the lookup.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResultProvider
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.util.UUID
import kotlinx.coroutines.launch

internal class AdTracker(
    private val waterfallResultProvider: ResultProvider,
    private val notifierService: AdTrackingAction,
    private val timeProvider: TimeProvider,
    private val opportunityState: AdOpportunityState?,
    private val adsEventsTracker: AdsEventsTracker
) {

    private var startTime: Long? = null
    private var endTime: Long? = null
    private var elapsedTime: Long = 0
    var timestamp: Long = 0
    var placement: String? = null
    private var impressionInfo: AdapterImpressionInfo? = null
    var lastTime: Long? = 0

    init {
        // The tracker is made for a loaded ad: its time to show counts from here.
        startTime = timeProvider.now()
    }

    fun onPlacementShown(placement: String?) {
        this.placement = placement
        // startTime is always set by init, so this branch runs. For example, a startTime of 1000
        // and now() of 1450 give an elapsedTime of 450. now() is read twice, so endTime can be
        // slightly later than startTime plus elapsedTime.
        startTime?.let {
            elapsedTime = timeProvider.now() - it
            endTime = timeProvider.now()
        }
    }

    /**
     * Returns a fresh UUID that is also written into the impression payload, so callers can
     * correlate their own records with what is sent.
     */
    fun trackImpression(impressionInfo: AdapterImpressionInfo?): String {
        this.impressionInfo = impressionInfo
        val result = waterfallResultProvider.getResult().loadResultFor(impressionInfo)
        val opportunityReport = opportunityState?.let(::buildOpportunityReport)
        // Placement is copied into a local because the sendAsync lambda may run later, and a later
        // onPlacementShown must not change this payload.
        val currentPlacement = placement
        // Pending batched notifications travel with the impression when it is a batch trigger
        val batchNotifications =
            if (notifierService.batchTriggers.isTrigger(MatchType.Impression)) {
                // When impressions are a batch trigger, pending batched notifications are flushed
                // into this payload; otherwise null is passed and they stay pending.
                notifierService.pendingNotifications.flush()
            } else {
                null
            }
        val showDetails = ShowDetails(
            elapsedTime = elapsedTime,
            lastTime = lastTime
        )
        val impressionId = UUID.randomUUID().toString()
        notifierService.sendAsync(MatchType.Impression) {
            notifierService.payloadFactory.buildImpression(
                impressionId = impressionId,
                result = result,
                showDetails = showDetails,
                opportunityReport = opportunityReport,
                currentPlacement = currentPlacement,
                batchNotifications = batchNotifications,
            )
        }
        notifierService.dispatchEvent(MatchType.Impression, result, showDetails)

        // Revenue is recorded only when the result has a bid price with an ecpm. Each toggle
        // independently launches its own coroutine on the shared scope, so this method does not
        // wait for the stats services.
        result.bidPrice()?.ecpm?.let { revenue ->
            val adType = result.adType
            if (XMediatorToggles.isSegmentationSessionStatsEnabled) {
                adsEventsTracker.scope.launch {
                    adsEventsTracker.segmentationSessionService.trackRevenue(adType, revenue)
                }
            }
            if (XMediatorToggles.isStatsFirstEcpmsEnabled) {
                adsEventsTracker.scope.launch {
                    adsEventsTracker.globalStatsService.registerFirstEcpm(adType, revenue)
                }
            }
        }

        return impressionId
    }

    /**
     * Uses the impression info stored by trackImpression; if that never ran, the result is looked
     * up with null.
     */
    fun trackImpressionError(showError: ShowError) {
        val result = waterfallResultProvider.getResult().loadResultFor(impressionInfo)
        val opportunityReport = opportunityState?.let(::buildOpportunityReport)
        val currentPlacement = placement
        val showDetails = ShowDetails(
            elapsedTime = elapsedTime,
            showError = showError,
            lastTime = lastTime
        )
        notifierService.sendAsync(MatchType.ImpressionError) {
            notifierService.payloadFactory.build(
                result = result,
                showDetails = showDetails,
                opportunityReport = opportunityReport,
                currentPlacement = currentPlacement,
            )
        }
        notifierService.dispatchEvent(MatchType.ImpressionError, result, showDetails)
    }

    /**
     * Unlike the impression paths, click payloads carry no opportunity report.
     */
    fun trackClick() {
        val result = waterfallResultProvider.getResult().loadResultFor(impressionInfo)
        val currentPlacement = placement
        val showDetails = ShowDetails(
            elapsedTime = elapsedTime,
            lastTime = lastTime
        )
        notifierService.sendAsync(MatchType.Click) {
            notifierService.payloadFactory.build(
                result = result,
                showDetails = showDetails,
                currentPlacement = currentPlacement,
            )
        }
        notifierService.dispatchEvent(MatchType.Click, result, showDetails)
    }

    /**
     * Copies the current counter and timing values, so later changes to the mutable state do not
     * alter payloads already queued.
     */
    private fun buildOpportunityReport(it: AdOpportunityState) =
        AdOpportunityReport(
            readyChecks = it.readyChecks,
            notReadyChecks = it.notReadyChecks,
            failToShows = it.failToShows,
            timeUntilFirstCheck = it.timeUntilFirstCheck,
            timeUntilLastCheck = it.timeUntilLastCheck
        )
}
