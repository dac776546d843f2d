/*
 * Buffers log lines until they are taken. Sends go to an unlimited channel and never suspend; a
 * coroutine in the given scope moves each line into a list under a mutex, which takeLogs also
 * holds while it reads the list.
 */
package com.drabenex.xmediator.core.domain.papertrail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Collects log lines sent to [channel] until [takeLogs] hands them over, oldest first.
 */
class PapertrailSender(scope: CoroutineScope) {

    class LogMessage(val message: String)

    private val messages = Channel<LogMessage>(Channel.UNLIMITED)
    private val pending = mutableListOf<String>()
    private val mutex = Mutex()

    val channel: SendChannel<LogMessage> = messages

    init {
        scope.launch {
            for (logMessage in messages) {
                mutex.withLock { pending.add(logMessage.message) }
            }
        }
    }

    suspend fun takeLogs(): List<String> = mutex.withLock {
        // Copy before clearing, so each line is handed over only once.
        pending.toList().also { pending.clear() }
    }
}
