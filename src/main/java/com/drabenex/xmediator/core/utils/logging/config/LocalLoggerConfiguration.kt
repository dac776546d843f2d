/*
 * Holds a local log pattern and an optional length cap, and answers allows by delegating the
 * category and level check.
 */
package com.drabenex.xmediator.core.utils.logging.config

import com.drabenex.xmediator.core.utils.logging.Level

class LocalLoggerConfiguration(
    val pattern: String,
    private val categoryLoggerConfiguration: CategoryLoggerConfiguration,
    val maxMessageLength: Int?,
) : LoggerConfiguration {

    override fun allows(category: String, level: Level): Boolean =
        categoryLoggerConfiguration.allows(category, level)

}
