package com.drabenex.xmediator.core.domain.tracking

/**
 * Without an events configuration for the ad type every event is sent.
 */
class DefaultEventFilter : EventFilter {
    override fun isTrackingEnabled(matchType: MatchType): Boolean = true
}
