/*
 * Chooses the Activity to hand out. When the toggles allow, it asks one of two top-activity
 * providers; if the toggles are off or that provider returns null, it falls back to the default
 * provider.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class ToggleableActivityProvider(
    private var defaultProvider: DefaultActivityProvider?,
    private val topActivityProvider: TopActivityProvider,
    private val topActivitiesProvider: TopActivitiesProvider
) : ActivityProvider {

    override fun provide(): Activity {
        if (XMediatorToggles.useTopActivity) {
            val topActivity = if (XMediatorToggles.useTopActivities) topActivitiesProvider.provide() else topActivityProvider.provide()

            if (topActivity != null) {
                // Once a top activity is found with this toggle on, the default provider is
                // dropped for good, so any later fallback ends in a NullPointerException from the
                // !! below.
                if (XMediatorToggles.contextDisableDefaultProvider) defaultProvider = null
                XMediatorLogger.debug(Category.contextProvider) { "Returning context: ${topActivity.javaClass.name}" }
                return topActivity
            }

            XMediatorLogger.warning(Category.contextProvider) { "TopActivityProvider returned null" }
        }

        return defaultProvider!!.provide()
    }
}
