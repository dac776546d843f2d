/*
 * Batches log lines through a sender and posts them as plain text through a Retrofit API. log
 * pushes each message into the sender's channel, and a ticker coroutine started in init takes the
 * pending logs every five seconds and posts them joined by newlines. Both run on one supervised IO
 * scope.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.domain.papertrail.PapertrailSender

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Retrofit

class PapertrailLogger(
    private val host: String,
    private val token: String,
) {

    private val sender: PapertrailSender
    private val api: PapertrailApi

    init {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        sender = PapertrailSender(scope)
        // Retrofit requires a base URL ending in a slash, so one is added when missing.
        api =  Retrofit.Builder()
            .baseUrl(if (host.endsWith("/")) host else "$host/")
            .build()
            .create(PapertrailApi::class.java)

        val exceptionHandler = CoroutineExceptionHandler { _, _ -> }
        // An initialDelayMillis of 0 makes the first tick fire at once, then every 5000 ms.
        val publishTicker = ticker(delayMillis = PUBLISH_INTERVAL_MILLIS, initialDelayMillis = 0L)
        scope.launch(exceptionHandler) {
            for (tick in publishTicker) {
                val logs = sender.takeLogs()
                if (logs.isNotEmpty()) {
                    try {
                        sendLogs(logs)
                    } catch (e: CancellationException) {
                        // Rethrowing cancellation lets cancelling the scope end the loop instead
                        // of being swallowed as a send failure.
                        throw e
                    } catch (e: Exception) {
                        // A failed batch is dropped; the next tick carries on publishing.
                    }
                }
            }
        }
    }

    private suspend fun sendLogs(logs: List<String>) {
        val body = logs.joinToString("\n").toRequestBody("text/plain".toMediaType())
        api.postLogs(
            if (host.endsWith("/")) host.removeSuffix("/") else host,
            token,
            body
        )
    }

    suspend fun log(message: String) {
        sender.channel.send(PapertrailSender.LogMessage(message))
    }

    companion object {
        private const val PUBLISH_INTERVAL_MILLIS = 5000L
    }

}
