/*
 * Creates a BannerImpressionTracker for each placement and load result. It returns the concrete
 * type so callers can set trackedBanner and forward network impressions.
 */
package com.drabenex.xmediator.core.domain.banner.impressiontracking

import com.drabenex.xmediator.core.domain.tracking.AdTracker
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2

internal class DefaultImpressionTrackerFactory : ImpressionTrackerFactory {
    override fun create(placementId: String, loadResult: LoadResult2, adTracker: AdTracker): BannerImpressionTracker =
        BannerImpressionTracker(placementId, loadResult, adTracker)
}
