/*
 * Per-cache statistics keyed by cache type name, in insertion order.
 */
package com.drabenex.xmediator.core.domain.tracking

data class AdRepositoryReport(val cacheStatus: LinkedHashMap<String, CacheStats>)
