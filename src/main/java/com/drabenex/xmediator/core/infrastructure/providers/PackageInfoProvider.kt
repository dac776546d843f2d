package com.drabenex.xmediator.core.infrastructure.providers

import java.util.UUID

/**
 * Gives the ids of requests and sessions: a new random UUID on each call.
 */
class PackageInfoProvider : UuidGenerator {
    override fun generate(): String = UUID.randomUUID().toString()
}
