/*
 * Serializes suspend blocks with one semaphore permit shared by every key of an instance, so the
 * key only labels log lines. Failures are logged and swallowed, except cancellation, which is
 * rethrown after the permit is released.
 */
package com.drabenex.xmediator.core.domain

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Semaphore

internal class SemaphoreLock : KeyedMutexRunner {
    val semaphore = Semaphore(1)
    override suspend fun execute(key: String, block: suspend () -> Unit) =
        key.also {
            logDebug(tag = "$key(semaphore)") { acquireMessage(block, this) }
        }.also {
            // If cancelled while waiting here, the exception escapes before runCatching, so the
            // release below is skipped for a permit never taken.
            semaphore.acquire()
        }.runCatching {
            block()
        }.onFailure {
            logError("$key(semaphore)") { errorMessage(block, it) }
        }.also {
            logDebug("$key(semaphore)") { releaseMessage(block, this) }
            semaphore.release()
        }.getOrElse { if (it is CancellationException) throw it }

    private companion object {
        private fun releaseMessage(block: suspend () -> Unit, lock: SemaphoreLock): String {
            return "release ${block.hashCode()} with ${lock.semaphore.availablePermits} of 1 permits"
        }

        private fun acquireMessage(block: suspend () -> Unit, lock: SemaphoreLock): String {
            return "acquire ${block.hashCode()} with ${lock.semaphore.availablePermits} of 1 permits"
        }

        private fun errorMessage(block: suspend () -> Unit, it: Throwable): String {
            return "error executing ${block.hashCode()}: ${it.message}"
        }
    }
}
