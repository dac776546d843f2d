package com.drabenex.xmediator.core.domain.tracking

/**
 * Decides which tracked events of an ad are sent.
 */
interface EventFilter {
    fun isTrackingEnabled(matchType: MatchType): Boolean
}
