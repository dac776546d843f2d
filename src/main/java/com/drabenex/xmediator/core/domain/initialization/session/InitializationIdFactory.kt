package com.drabenex.xmediator.core.domain.initialization.session

import com.drabenex.xmediator.core.infrastructure.providers.UuidGenerator

/**
 * Makes the id of an initialization session.
 */
class InitializationIdFactory(private val uuidGenerator: UuidGenerator) {
    fun create(): String = uuidGenerator.generate()
}
