package com.drabenex.xmediator.core.domain.cache

/**
 * Instance caching settings of one ad type: how many loaded instances may be kept.
 */
data class ConfigurationEntry(val size: Int) {
    val maxInstances: Int get() = size
}
