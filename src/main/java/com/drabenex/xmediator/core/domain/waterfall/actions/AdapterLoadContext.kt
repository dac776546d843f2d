package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.core.RetryDelayWrapper
import java.lang.ref.WeakReference

/**
 * Loads one waterfall instance and tells the observer what came of it. retryDelay is the
 * instance's own, timeout the session default.
 */
internal interface AdapterLoadContext {
    val application: Application
    val activityRef: WeakReference<Activity>

    suspend fun load(
        instance: WaterfallInstanceResolutionInfo,
        observer: WaterfallObserver,
        retryDelay: RetryDelayWrapper,
        timeout: RetryDelayWrapper,
        customProperties: CustomProperties,
    )
}
