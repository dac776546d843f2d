package com.drabenex.xmediator.core.domain

/**
 * Kotlin form of KeyedMutexRunner.java (whose Continuation parameters Kotlin overrides cannot
 * implement): runs a block under the lock of a key.
 */
interface KeyedMutexRunner {
    suspend fun execute(key: String, block: suspend () -> Unit)
}
