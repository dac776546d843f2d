/*
 * Holds the collaborators the ad repository layer needs, passed in together through one
 * constructor so callers can share a single set of services.
 */
package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.domain.consent.ConsentRepository
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.segmentation.stats.StatsTracker
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReporter
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatusProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceStore
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService

/**
 * Each property is a read-only reference set once at construction. Some names differ from their
 * types (adCacheServiceFactory is an AdCacheRegistry, discardedCachedInstancesRepository an
 * InstanceStore, segmentationSessionService a StatsTracker), so go by the type when wiring or
 * replacing one.
 */
class AdRepositoryDependencies(
    val waterfallRepository: WaterfallRepository,
    val dispatchers: CoroutineDispatchers,
    val timeProvider: TimeProvider,
    val statsRepository: StatsRepository,
    val appDetails: AppDetails,
    val deviceProvider: DeviceProvider,
    val userPropertiesService: UserPropertiesService,
    val appStatusProvider: AppStatusProvider,
    val cmpEnrichedConsentRepository: ConsentRepository,
    val globalStatsReporter: GlobalStatsReporter,
    val adCacheServiceFactory: AdCacheRegistry,
    val discardedCachedInstancesRepository: InstanceStore,
    val segmentationSessionService: StatsTracker,
    val abTestService: ABTestService,
)
