package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.infrastructure.dto.CircuitBreakerConfigurationDTO

/**
 * The stored circuit breaker configuration of the waterfall requests. The breaker is enabled when
 * a configuration is stored.
 */
internal interface CircuitBreakerConfigurationRepository {

    fun getConfiguration(): CircuitBreakerConfigurationDTO?

    fun isEnabled(): Boolean
}
