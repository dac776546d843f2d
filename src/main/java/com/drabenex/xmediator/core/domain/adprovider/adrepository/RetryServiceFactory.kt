/*
 * Builds the retry service for a filler repository, using a new app visibility state and a logger
 * that sends each message as an event tagged with the cache type followed by "(filler)".
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.adrepository.utils.AdRepositoryLogger
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.buffer.RetryService
import com.drabenex.xmediator.core.utils.CoroutineDispatchers

internal fun createRetryService(
    coroutineDispatchers: CoroutineDispatchers,
    type: AdCacheType
) = RetryService(
    appVisibilityState = AppVisibilityState(),
    coroutineDispatchers = coroutineDispatchers,
    logger = { AdRepositoryLogger.logEvent("$type(filler)") { it } }
)
