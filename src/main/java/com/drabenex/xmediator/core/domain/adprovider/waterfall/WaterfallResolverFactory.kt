/*
 * Bundles the loader factory, cache services, time provider, cache checker and per-request values
 * that are needed to build a waterfall resolver. It holds values only and has no behavior.
 */
package com.drabenex.xmediator.core.domain.adprovider.waterfall

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.adrepository.AdCacheChecker
import com.drabenex.xmediator.core.domain.cache.AdCacheRegistry
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterLoaderFactory
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * bannerSize is nullable, so callers can build one without a banner size.
 */
internal class WaterfallResolverFactory(
    val adapterLoaderFactory: AdapterLoaderFactory,
    val adInstanceCacheServiceFactory: AdCacheRegistry,
    val timeMeasurementTimeProvider: TimeProvider,
    val adRepositoryValidator: AdCacheChecker,
    val uuid: String,
    val adType: AdType,
    val bannerSize: Banner.Size?
)
