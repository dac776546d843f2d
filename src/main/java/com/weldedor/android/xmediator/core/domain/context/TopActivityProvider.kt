package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity

/**
 * The last Activity started or resumed, as tracked by TopActivityLifecycleCallbacks.
 */
internal class TopActivityProvider {
    fun provide(): Activity? = TopActivityLifecycleCallbacks.topActivity
}
