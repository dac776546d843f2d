/*
 * Cache report settings: phases, optional size limits and an optional partner filter.
 */
package com.drabenex.xmediator.core.domain.adrepository.entities

data class CacheReportConfig(
    val phases: List<String>,
    val maxSize: Int?,
    val maxPartnerSize: Int?,
    val partnerFilter: List<String>?
)
