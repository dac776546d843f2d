/*
 * Groups per-type ad configs with optional parallelism and cache-report settings.
 */
package com.drabenex.xmediator.core.domain.adrepository.entities

data class AdRepositoryConfig(
    val adTypeConfigs: List<AdTypeConfig>,
    val parallelism: Int?,
    val cacheReportConfig: CacheReportConfig?,
)
