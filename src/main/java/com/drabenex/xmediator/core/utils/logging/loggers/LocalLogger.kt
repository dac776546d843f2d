/*
 * Writes allowed logs to Android's log output from a background coroutine scope. The category and
 * level filter runs on the caller's thread; formatting, truncation and the level-specific Log call
 * run in a launched coroutine whose failures go to a handler that discards them.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import android.util.Log

import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Logger
import com.drabenex.xmediator.core.utils.logging.config.LocalLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.service.LogsFormatterService

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class LocalLogger(
    private val config: LocalLoggerConfiguration,
    private val logsFormatterService: LogsFormatterService,
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
) : Logger {

    // Failures while logging are ignored
    private val exceptionHandler = CoroutineExceptionHandler { _, _ -> }

    /**
     * init returns right after launching, so nothing stops log calls from formatting before the
     * formatter's own init finishes.
     */
    override suspend fun init() {
        coroutineScope.launch(exceptionHandler) {
            logsFormatterService.init()
        }
    }

    override fun log(timestamp: Long?, category: String, level: Level, message: () -> String) {
        if (config.allows(category, level)) {
            coroutineScope.launch(exceptionHandler) {
                // The message lambda is evaluated only here, inside the coroutine; with a cap of
                // 10, a 25-character message is cut to its first 10 characters.
                val formattedMessage = logsFormatterService.format(
                    pattern = config.pattern,
                    timestamp = timestamp,
                    level = level,
                    category = category,
                    message = config.maxMessageLength?.let { message().take(it) } ?: message()
                )

                when (level) {
                    // Each line is tagged with its category, so category ads gives the tag
                    // [XMed:ads].
                    Level.DEBUG -> Log.d("[XMed:$category]", formattedMessage)
                    Level.INFO -> Log.i("[XMed:$category]", formattedMessage)
                    Level.WARN -> Log.w("[XMed:$category]", formattedMessage)
                    Level.ERROR -> Log.e("[XMed:$category]", formattedMessage)
                    Level.NONE -> Unit
                }
            }
        }
    }

}
