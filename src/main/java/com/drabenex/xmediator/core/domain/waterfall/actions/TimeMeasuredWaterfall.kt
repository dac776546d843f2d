/*
 * Groups what a waterfall run needs: an adapter loader factory, an ad cache registry, a time
 * provider, a uuid, the ad type and an optional banner size, with no behaviour of its own.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.cache.AdCacheRegistry
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

internal class TimeMeasuredWaterfall(
    val adapterLoaderFactory: AdapterLoaderFactory,
    val adInstanceCacheServiceFactory: AdCacheRegistry,
    private val timeMeasurementTimeProvider: TimeProvider,
    private val uuid: String,
    private val adType: AdType,
    val size: Banner.Size?
)
