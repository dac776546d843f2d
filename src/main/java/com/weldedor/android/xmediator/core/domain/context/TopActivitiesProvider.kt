package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity

/**
 * A live created Activity, as tracked by TopActivitiesLifecycleCallbacks.
 */
internal class TopActivitiesProvider {
    fun provide(): Activity? = TopActivitiesLifecycleCallbacks.topActivity
}
