/*
 * Keeps one auto-loading wrapper per placement id and answers readiness checks and show requests
 * from them. The first load of a placement asks the factory to create a wrapper, which also starts
 * its first load and its eCPM subscription; later loads reuse that wrapper. Both show paths answer
 * NotRequested when no wrapper exists and Loading when no wrapper is ready.
 */
package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.Either
import java.util.concurrent.ConcurrentHashMap

/**
 * One auto-loading ad per placement, created by the first load of that placement.
 */
internal class FullscreenAds<T>(
    private val adFactory: AutoLoadingAdFactory<T>,
) {
    private val wrappers = ConcurrentHashMap<String, FullscreenWrapper<T>>()

    fun isReady(placementId: String): Boolean = wrappers[placementId]?.isReady() ?: false

    fun isReady(): Boolean = wrappers.values.any { it.isReady() }

    fun load(placementId: String) {
        // The lock makes check-then-create atomic, so two concurrent first loads of one placement
        // create just one wrapper and one eCPM subscription.
        synchronized(wrappers) {
            val existing = wrappers[placementId]
            if (existing != null) existing.load() else wrappers[placementId] = adFactory.create(placementId)
        }
    }

    fun show(placementId: String, activity: Activity): Either<ShowError, Unit> = show(placementId, activity, null)

    fun show(placementId: String, activity: Activity, adSpace: String?): Either<ShowError, Unit> {
        val wrapper = wrappers[placementId] ?: return Either.Error(ShowError.NotRequested)
        if (!wrapper.isReady()) return Either.Error(ShowError.Loading)
        wrapper.show(activity, adSpace)
        return Either.Success(Unit)
    }

    fun show(activity: Activity): Either<ShowError, Unit> = show(activity, null)

    /**
     * Shows the ready ad with the highest notified eCPM.
     */
    fun show(activity: Activity, adSpace: String?): Either<ShowError, Unit> {
        if (wrappers.isEmpty()) return Either.Error(ShowError.NotRequested)
        // Example: ready wrappers A with eCPM 1.5 and B never notified (so 0) gives A; on a tie,
        // the entry met first in the map's iteration wins.
        val best = wrappers.entries.filter { it.value.isReady() }.maxByOrNull { adFactory.ecpmOf(it.key) }
            ?: return Either.Error(ShowError.Loading)
        best.value.show(activity, adSpace)
        return Either.Success(Unit)
    }
}
