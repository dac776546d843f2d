package com.weldedor.android.xmediator.core.api

import com.drabenex.xmediator.consent.domain.ConsentResolver
import com.weldedor.android.xmediator.core.domain.context.TopActivitiesLifecycleCallbacks
import com.weldedor.android.xmediator.core.domain.context.TopActivityLifecycleCallbacks

/**
 * Consent lookups for the network adapters, through ConsentResolver on the application of the
 * Activity the SDK tracks.
 */
object ConsentUtils {
    /**
     * The vendor's Google Additional Consent; null when none is stored, or before the SDK tracks
     * an Activity.
     */
    fun hasAcConsent(vendorId: Int): Boolean? {
        val activity = TopActivityLifecycleCallbacks.topActivity ?: TopActivitiesLifecycleCallbacks.topActivity
            ?: return null
        return ConsentResolver(activity.application).getAcVendorConsent(vendorId)
    }
}
