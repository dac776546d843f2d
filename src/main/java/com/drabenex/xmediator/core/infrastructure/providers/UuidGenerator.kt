/*
 * Produces string ids; PackageInfoProvider returns a random UUID per call.
 */
package com.drabenex.xmediator.core.infrastructure.providers

interface UuidGenerator {
    fun generate(): String
}
