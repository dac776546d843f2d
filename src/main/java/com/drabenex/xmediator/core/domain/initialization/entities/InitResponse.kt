/*
 * Carries the initialization response as one data class: a session id, partner entries, timeouts,
 * remote values and nested configurations. Each nullable field is a part that may be missing, so
 * consumers must handle null before reading it.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

import com.drabenex.xmediator.core.domain.adrepository.entities.AdRepositoryConfig
import com.drabenex.xmediator.core.domain.cache.InstanceCachingConfig
import com.drabenex.xmediator.core.domain.consent.EconomicArea
import com.drabenex.xmediator.core.domain.core.BackoffPolicy
import com.drabenex.xmediator.core.domain.segmentation.stats.SegmentationSessionConfiguration
import com.drabenex.xmediator.core.domain.tracking.EventsConfig
import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration
import kotlin.time.Duration

/**
 * The generated copy() is shallow, so partners and abTests, being mutable ArrayList instances,
 * stay shared between a response and its copies, and a change to either list shows through both.
 * remoteConfig holds untyped values that readers must cast. Timings mix raw Long fields, whose
 * unit is not fixed here, with one kotlin.time.Duration.
 */
data class InitResponse(
    val sessionId: String,
    val partners: ArrayList<Partner>,
    val initTimeout: Long,
    val auctionTimeout: Long,
    val stats: Stats,
    val retryLoadConfiguration: BackoffPolicy.Enabled?,
    val economicArea: EconomicArea?,
    val remoteConfig: Map<String, Any>,
    val isTestDevice: Boolean,
    val pacingSleepDuration: Long,
    val maxSessionBackgroundTime: Duration?,
    val abTests: ArrayList<AbTestEntity>?,
    val adRepositoryConfig: AdRepositoryConfig?,
    val mappings: Map<String, MediationNetworkMapping>,
    val instanceCachingConfig: InstanceCachingConfig?,
    val eventsConfig: EventsConfig?,
    val loggersConfiguration: LoggersConfiguration,
    val segmentationSessionConfiguration: SegmentationSessionConfiguration?,
    val scope: String?,
    // The server's toggle names; XMediatorToggles.update takes them once the response arrives.
    val toggles: Set<String>,
)
