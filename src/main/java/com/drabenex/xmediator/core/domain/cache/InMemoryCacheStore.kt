package com.drabenex.xmediator.core.domain.cache

/**
 * Source of the instance caching configuration for AdCacheRegistry: the configuration of the
 * running session, held in memory by SessionParamsRepository.
 */
class InMemoryCacheStore
