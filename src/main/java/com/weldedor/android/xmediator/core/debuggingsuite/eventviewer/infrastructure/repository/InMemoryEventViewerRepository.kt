/*
 * Holds the event list in a StateFlow, so observers of list() receive a new list value on each
 * save.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.infrastructure.repository

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The session's viewer events, newest first, at most MAX_EVENTS (the oldest are dropped).
 */
class InMemoryEventViewerRepository {
    private val events = MutableStateFlow<List<ViewerEvent>>(emptyList())

    fun save(event: ViewerEvent) {
        synchronized(events) {
            // The lock keeps concurrent saves from losing events. The new event goes first and
            // take trims the tail: with 500 stored, a save keeps the new event and the 499 newest
            // old ones.
            events.value = (listOf(event) + events.value).take(MAX_EVENTS)
        }
    }

    fun list(): StateFlow<List<ViewerEvent>> = events

    private companion object {
        const val MAX_EVENTS = 500
    }
}
