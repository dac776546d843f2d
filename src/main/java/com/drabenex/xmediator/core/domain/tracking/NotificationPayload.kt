/*
 * Holds one tracking notification: its event, placement and session identifiers, the load result,
 * ad type, device, consent, user properties, stats and reports captured when an ad event is
 * reported, plus optional show, opportunity, ad space, winner and discarded-cache data.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.consent.CmpConsent
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.tracking.batch.BatchEvent
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.BidDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInfo
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.DiscardedCachedInstance

/**
 * batchNotifications is declared in the class body, so the generated equals, hashCode, toString
 * and copy ignore it; a copy starts with it back at null, and it can only be set after
 * construction.
 */
data class NotificationPayload(
    val eventId: String,
    val placementId: String,
    val sessionId: String,
    val appDetails: AppDetails,
    val loadResult: LoadResult2,
    val stats: Map<String, Any>,
    val userProperties: UserProperties,
    val type: AdType,
    val device: DeviceInfo,
    val showDetails: ShowDetails?,
    val consent: CmpConsent,
    val adOpportunityReport: AdOpportunityReport?,
    val globalStatsReport: GlobalStatsReport,
    val adSpace: String?,
    val winnerInstance: BidDetails.BidPrice?,
    val sessionScope: SessionScope,
    val discardedCachedInstances: List<DiscardedCachedInstance>?,
    val waterfallInfo: WaterfallInfo
) {
    /**
     * Events taken from the pending batch by a trigger event; they are sent with it.
     */
    internal var batchNotifications: List<BatchEvent>? = null
}
