/*
 * A cache reader that reports nothing: getCachedAd always returns null for every phase.
 */
package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.domain.adrepository.entities.CachesState

object NoOpCacheReporter : AdCacheReader {

    override fun getCachedAd(phase: String): CachesState? = null
}
