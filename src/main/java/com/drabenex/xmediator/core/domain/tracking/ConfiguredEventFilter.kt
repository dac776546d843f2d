package com.drabenex.xmediator.core.domain.tracking

/**
 * Sends only the events the back end named for the ad type (EventsConfig).
 */
class ConfiguredEventFilter(private val events: List<String>) : EventFilter {
    override fun isTrackingEnabled(matchType: MatchType): Boolean = matchType.value in events
}
