package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2

/**
 * One ad event as the event viewer lists it. uuid is the ad object's id, lifecycleId the id of
 * one load of it; loadResult is set on events that carry one.
 */
class ViewerEvent(
    val type: Type,
    val timestamp: Long,
    val lifecycleId: String?,
    val placementId: String,
    val uuid: String?,
    val adType: AdType,
    val loadResult: LoadResult2?,
) {
    enum class Type {
        Created,
        Loading,
        Loaded,
        FailedToLoad,
        Showed,
        FailedToShow,
        Impression,
        Clicked,
        Dismissed,
        Destroyed,
    }
}
