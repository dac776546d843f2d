/*
 * Builds an AdCacheStore for an ad type config, sharing this factory's cache service and cache
 * type and taking retry backoff from the config's retry settings.
 */
package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.adrepository.entities.AdTypeConfig

class AdCacheFactory(
    private val adCacheService: AdCacheService,
    private val adCacheType: AdCacheType
) {

    fun createSession(
        config: AdTypeConfig
    ): AdCacheStore {
        // The new store becomes adCacheService.session, so each call replaces the session that the
        // shared service held before.
        return AdCacheStore(
            adTypeConfig = config,
            adCacheService = adCacheService,
            adCacheType = adCacheType,
            retryBackoff = RetryBackoff(config.retry)
        ).also { adCacheService.session = it }
    }
}
