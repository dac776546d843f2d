/*
 * Settings applied at pre-init: toggle names and the loggers' configuration.
 */
package com.drabenex.xmediator.core.domain.initialization.settings

import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration

data class Settings(
    val toggles: Set<String>,
    val loggersConfiguration: LoggersConfiguration,
)
