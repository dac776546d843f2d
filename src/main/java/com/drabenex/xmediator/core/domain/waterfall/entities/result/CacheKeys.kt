package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdapterConfiguration

/**
 * What the instance cache files an instance under: the network instance (adapterId) and its value.
 */
data class CacheKeys(val adapterId: String, val value: InstanceValue) {
    companion object {
        fun from(configuration: AdapterConfiguration) =
            CacheKeys(configuration.adapterId, keyOf(configuration))

        fun keyOf(configuration: AdapterConfiguration) =
            InstanceValue(configuration.ecpm ?: 0f, configuration.priority)
    }
}

fun cacheKeysOf(configuration: AdapterConfiguration) = CacheKeys.from(configuration)

fun AdapterConfiguration.cacheKeys(): InstanceValue = CacheKeys.keyOf(this)
