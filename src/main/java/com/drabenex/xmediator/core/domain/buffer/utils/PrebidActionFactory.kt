/*
 * Builds the Prebid waterfall action for a placement, choosing the dependency-container factory by
 * cache type. Banner caches get a Prebid ad unit sized from the cache type plus a fresh bidder,
 * while fullscreen caches pass their mapped ad type instead. The application, activity reference
 * and uuid go through unchanged in both branches.
 */
package com.drabenex.xmediator.core.domain.buffer.utils

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.di.XMediatorDependencies
import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.adrepository.entities.toAdType
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.PrebidWaterfallAction
import com.drabenex.xmediator.core.infrastructure.prebid.PrebidAdUnit
import com.drabenex.xmediator.core.infrastructure.prebid.PrebidBidder
import java.lang.ref.WeakReference

object PrebidActionFactory {
    @JvmStatic
    fun createPrebidAction(
        placementId: String,
        uuid: String,
        application: Application,
        activityReference: WeakReference<*>,
        adCacheType: AdCacheType
    ): PrebidWaterfallAction {
        // Generic types are erased, so this cast never fails at runtime; the referent is only
        // treated as an Activity where it is later read.
        @Suppress("UNCHECKED_CAST")
        val activity = activityReference as WeakReference<Activity>
        // Used as an expression, so the two branches must cover every AdCacheType and the result
        // is always a PrebidWaterfallAction.
        return when (adCacheType) {
            is AdCacheType.BannerCacheType -> {
                XMediatorDependencies.createPrebidActionWithFactories(
                    placementId,
                    PrebidAdUnit(adCacheType.size),
                    PrebidBidder(),
                    application,
                    activity,
                    uuid
                )
            }
            is AdCacheType.FullscreenCacheType -> {
                // Fullscreen types carry no size, so the ad type from toAdType selects the action
                // instead.
                XMediatorDependencies.createPrebidAction(
                    placementId,
                    adCacheType.toAdType(),
                    application,
                    activity,
                    uuid
                )
            }
        }
    }
}
