/*
 * Builds a RetryService with a fresh AppVisibilityState for one ad cache type. Its messages go to
 * AdRepositoryLogger.logDetail under the cache type name plus "(filler)", the same tag
 * AdRepository2 uses as cacheKey.
 */
package com.drabenex.xmediator.core.domain.adrepository

import com.drabenex.xmediator.core.domain.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.adrepository.utils.AdRepositoryLogger
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.buffer.RetryService
import com.drabenex.xmediator.core.utils.CoroutineDispatchers

fun createRetryService(
    coroutineDispatchers: CoroutineDispatchers,
    adCacheType: AdCacheType,
) = RetryService(
    appVisibilityState = AppVisibilityState(),
    coroutineDispatchers = coroutineDispatchers,
) { message ->
    AdRepositoryLogger.logDetail(adCacheType.toString() + "(filler)") { message }
}
