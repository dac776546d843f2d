package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The Activity the SDK was initialized with, held weakly; once it is collected there is no
 * Activity to give and provide() throws.
 */
internal class DefaultActivityProvider(activity: Activity) : ActivityProvider {
    private val activityRef = WeakReference(activity)

    override fun provide(): Activity =
        checkNotNull(activityRef.get()) { "The Activity XMediator was initialized with is gone" }
}
