/*
 * Turns a loggers configuration into loggers that are ready to use. create builds each configured
 * logger, awaits their init calls one after another, and returns them. The remote logger filters,
 * truncates and formats each line on the caller's thread, then posts it from its own IO scope.
 */
package com.drabenex.xmediator.core.utils.logging.service

import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Logger
import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration
import com.drabenex.xmediator.core.utils.logging.config.RemoteLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.loggers.LocalLogger
import com.drabenex.xmediator.core.utils.logging.loggers.PapertrailLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Builds and initialises the loggers that a loggers configuration asks for: a local (logcat)
 * logger and a remote one sending to Papertrail when its endpoint is a valid URL.
 */
class LoggersFactory {

    suspend fun create(configuration: LoggersConfiguration): List<Logger> {
        val loggers = listOfNotNull(
            configuration.local?.let { LocalLogger(it, LogsFormatterService()) },
            configuration.remote?.takeIf { it.isValidUrl() }?.let { RemoteLogger(it) },
        )
        // Runs init before returning, so the loggers are ready to format when the caller installs
        // them.
        loggers.forEach { it.init() }
        return loggers
    }

    private class RemoteLogger(private val config: RemoteLoggerConfiguration) : Logger {

        private val formatter = LogsFormatterService()
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        private val papertrailLogger = PapertrailLogger(config.server.endpoint, config.server.token)

        override suspend fun init() {
            formatter.init()
        }

        override fun log(timestamp: Long?, category: String, level: Level, message: () -> String) {
            if (!config.allows(category, level)) return
            // message() is built only once the configuration allows the line. With a limit of 5,
            // "abcdefgh" becomes "abcde".
            val text = config.maxMessageLength?.let { message().take(it) } ?: message()
            val line = formatter.format(config.pattern, timestamp, level, category, text)
            // log returns without waiting for the post. SupervisorJob keeps one failing post from
            // cancelling the scope for later lines.
            scope.launch { papertrailLogger.log(line) }
        }
    }
}
