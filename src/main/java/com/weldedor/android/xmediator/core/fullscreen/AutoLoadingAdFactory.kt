package com.weldedor.android.xmediator.core.fullscreen

import com.weldedor.android.xmediator.core.domain.context.NotifiedEcpmService
import java.util.concurrent.ConcurrentHashMap

/**
 * Creates a placement's wrapper and starts its first load. It listens to the placement's eCPM
 * updates, so the best ready ad can be picked when no placement is named.
 */
internal class AutoLoadingAdFactory<T>(
    private val wrapperFactory: FullscreenWrapperFactory<T>,
    private val notifiedEcpmService: NotifiedEcpmService,
) {
    private val ecpms = ConcurrentHashMap<String, Float>()

    fun create(placementId: String): FullscreenWrapper<T> {
        notifiedEcpmService.subscribe(placementId) { ecpm -> ecpms[placementId] = ecpm }
        return wrapperFactory.create(placementId).apply { load() }
    }

    /**
     * The last eCPM notified for the placement, 0 before any.
     */
    fun ecpmOf(placementId: String): Float = ecpms[placementId] ?: 0f
}
