/*
 * Holds one tracking event and its payload while it waits in a batch. Sorting by id lets pending
 * events sit in a sorted set, where two events with equal ids count as one element.
 */
package com.drabenex.xmediator.core.domain.tracking.batch

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.consent.CmpConsent
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.tracking.AdOpportunityReport
import com.drabenex.xmediator.core.domain.tracking.DeviceInfo
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReport
import com.drabenex.xmediator.core.domain.tracking.MatchType
import com.drabenex.xmediator.core.domain.tracking.SessionScope
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.BidDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.DiscardedCachedInstance

/**
 * Tracking event queued for batched delivery; events are ordered by their id.
 */
internal data class BatchEvent(
    val id: String,
    val event: MatchType,
    val timestamp: Long,
    val sessionId: String,
    val placementId: String,
    val type: AdType,
    val result: LoadResult2,
    val userProperties: UserProperties,
    val stats: Map<String, Any>,
    val consent: CmpConsent,
    val showDetails: ShowDetails?,
    val adOpportunityReport: AdOpportunityReport?,
    val sessionScope: SessionScope,
    val globalStatsReport: GlobalStatsReport,
    val device: DeviceInfo,
    val discardedCachedInstances: List<DiscardedCachedInstance>?,
    val appDetails: AppDetails,
    val adSpace: String?,
    val winnerInstance: BidDetails.BidPrice?,
) : Comparable<BatchEvent> {
    /**
     * The comparison is lexicographic string order, not numeric, so "10" sorts before "9". A
     * result of 0 for equal ids means sorted sets such as ConcurrentSkipListSet keep only the
     * first event with a given id.
     */
    override fun compareTo(other: BatchEvent): Int = id.compareTo(other.id)
}
