package com.drabenex.xmediator.core.domain.tracking.batch

import com.drabenex.xmediator.core.domain.tracking.MatchType
import com.drabenex.xmediator.core.domain.tracking.NotificationPayload

/**
 * Handles one tracking notification payload under the given match type.
 */
internal interface TrackingBatchHandler {
    fun handle(matchType: MatchType, payload: NotificationPayload)
}
