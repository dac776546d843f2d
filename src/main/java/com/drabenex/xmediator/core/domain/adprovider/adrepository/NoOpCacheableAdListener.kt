/*
 * Stateless singleton whose onFetched ignores each fetched ad, so nothing it receives reaches any
 * cache.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdClosedResult

internal object NoOpCacheableAdListener : AdFetchListener {
    override fun onFetched(cacheableAd: AdClosedResult) {
        // Intentionally does nothing
    }
}
