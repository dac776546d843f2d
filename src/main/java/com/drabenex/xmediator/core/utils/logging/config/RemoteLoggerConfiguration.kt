/*
 * Holds remote log settings (the server, a pattern and an optional length cap) and delegates URL
 * validity to the server and category-level checks to the category configuration.
 */
package com.drabenex.xmediator.core.utils.logging.config

import com.drabenex.xmediator.core.utils.logging.Level

class RemoteLoggerConfiguration(
    val server: ServerConfiguration,
    val pattern: String,
    private val categoryLoggerConfiguration: CategoryLoggerConfiguration,
    val maxMessageLength: Int?,
) : LoggerConfiguration {

    fun isValidUrl() = server.isValidUrl()

    override fun allows(category: String, level: Level): Boolean =
        categoryLoggerConfiguration.allows(category, level)

}
