package com.drabenex.xmediator.core.domain.cmp

import com.drabenex.xmediator.core.utils.CoroutineDispatchers

/**
 * The consent-management platform service the debugging suite obtains from DIComponent. No CMP
 * implementation is built in, so it holds only its configuration and dispatchers.
 */
class CMPProviderService(
    val config: CmpConfig,
    val dispatchers: CoroutineDispatchers,
)
