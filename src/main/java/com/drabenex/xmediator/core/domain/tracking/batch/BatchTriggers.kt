package com.drabenex.xmediator.core.domain.tracking.batch

import com.drabenex.xmediator.core.domain.tracking.MatchType

/**
 * Whether an event of this type is sent and sends the pending events with it at once.
 */
internal fun interface BatchTriggers {
    fun isTrigger(matchType: MatchType): Boolean
}
