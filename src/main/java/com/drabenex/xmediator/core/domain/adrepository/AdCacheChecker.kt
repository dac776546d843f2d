/*
 * Reports whether a placement id is configured for this checker's cache type, looking it up in the
 * session's ad config and falling back to a default config when no entry matches that type.
 */
package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.Concurrency
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.Retry
import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.adrepository.entities.AdItem
import com.drabenex.xmediator.core.domain.adrepository.entities.AdTypeConfig
import com.drabenex.xmediator.core.domain.adrepository.entities.CacheSize
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepository

internal class AdCacheChecker (
    private val adCacheType: AdCacheType,
) {
    fun isPlacementCached(placementId: String): Boolean {
        // The fallback has empty eager and lazy lists, so when no config matches, the result is
        // always false.
        val adTypeConfig = adRepositoryConfig ?: AdTypeConfig(
            emptyList(),
            emptyList(),
            CacheSize(2, 4),
            Retry(3000L, 4, 2),
            Concurrency(2),
            adCacheType,
        )
        val adItemsForAdCacheType = adTypeConfig.eagerPlacements + adTypeConfig.lazyPlacements
        // The whole AdItem value is compared, so a match depends on how AdItem defines equality,
        // not only on the id.
        return adItemsForAdCacheType.contains(AdItem(placementId, false, false))
    }

    /**
     * This is read again on every access, and types are matched by their string forms.
     */
    private val adRepositoryConfig
        get() = SessionParamsRepository.adConfig
            .adTypeConfigs
            .firstOrNull { it.adCacheType.toString() == this.adCacheType.toString() }
}
