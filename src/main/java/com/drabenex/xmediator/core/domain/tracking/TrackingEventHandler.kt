/*
 * Contract for suspending handlers that take TestDeviceSettings events and can flush events.
 */
package com.drabenex.xmediator.core.domain.tracking

internal interface TrackingEventHandler {
    suspend fun handleEvent(event: TestDeviceSettings)
    suspend fun flushEvents()
}
