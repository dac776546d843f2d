/*
 * Implements InstanceCache by forwarding all its members to the given configuration service
 * through Kotlin class delegation.
 */
package com.drabenex.xmediator.core.domain.cache

import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCache

class InstanceCacheDecorator(
    instanceCache: ResultCache<*>,
    private val configurationService: InstanceCache,
) : InstanceCache by configurationService
