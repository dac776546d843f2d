/*
 * Holds one cache type's eager and lazy placements, cache size, retry and concurrency settings.
 */
package com.drabenex.xmediator.core.domain.adrepository.entities

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.Concurrency
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.Retry

data class AdTypeConfig(
    val eagerPlacements: List<AdItem>,
    val lazyPlacements: List<AdItem>,
    val cacheConfiguration: CacheSize,
    val retry: Retry,
    val concurrency: Concurrency,
    val adCacheType: AdCacheType
) {
    /**
     * Prints the cache type by its short key, e.g. ad_type=rew, and the other settings by their
     * own toString.
     */
    override fun toString(): String =
        "ad_type=$adCacheType, eagerPlacements=$eagerPlacements, lazyPlacements=$lazyPlacements, " +
                "$cacheConfiguration, $retry, $concurrency)"
}
