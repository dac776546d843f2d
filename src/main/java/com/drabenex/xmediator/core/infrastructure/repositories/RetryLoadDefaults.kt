package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.core.BackoffPolicy

/**
 * How failed banner loads are retried (delays in seconds): the init response's retry_load once the
 * SDK is initialized, 5 s doubling up to 30 s before that.
 */
object RetryLoadDefaults {
    @Volatile
    var bannerRetryLoadConfiguration: BackoffPolicy = BackoffPolicy.Enabled(5, 2f, 30)
}
