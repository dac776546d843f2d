/*
 * Builds a ViewerEvent from an ad event report and stores it in the in-memory event viewer list.
 * The caller supplies the ids and the event type, the payload supplies the placement, ad type and
 * load result, and the clock supplies the time.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action

import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.infrastructure.providers.DataStoreDeviceInfoProvider
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayload
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.infrastructure.repository.InMemoryEventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository

/**
 * Records an ad event for the event viewer, stamped with the clock's time.
 */
class SaveViewerEvent(
    private val clock: TimeProvider,
    private val eventViewerRepository: InMemoryEventViewerRepository,
    @Suppress("unused") private val deviceInfoProvider: DataStoreDeviceInfoProvider,
    @Suppress("unused") private val debuggingSuiteRepository: DebuggingSuiteRepository,
) {
    /**
     * Each call adds exactly one event, because the repository has no key to merge on, so
     * reporting the same event twice lists it twice. uuid and lifecycleId pass through unchanged,
     * null included.
     */
    fun execute(uuid: String?, lifecycleId: String?, type: ViewerEvent.Type, payload: EventPayload) {
        eventViewerRepository.save(
            ViewerEvent(
                type = type,
                timestamp = clock.now(),
                lifecycleId = lifecycleId,
                placementId = payload.placementId,
                uuid = uuid,
                adType = payload.adType,
                loadResult = payload.loadResult,
            )
        )
    }
}
