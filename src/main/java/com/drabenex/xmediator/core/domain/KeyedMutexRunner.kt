package com.drabenex.xmediator.core.domain

/**
 * Runs a block under the lock of a key.
 */
interface KeyedMutexRunner {
    suspend fun execute(key: String, block: suspend () -> Unit)
}
