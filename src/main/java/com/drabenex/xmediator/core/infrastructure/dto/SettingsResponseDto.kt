/*
 * Wraps the settings JSON response and exposes it as a domain Settings object.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.settings.Settings
import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration
import com.google.gson.annotations.SerializedName

internal data class SettingsResponseDto(
    @SerializedName("toggles") private val toggles: Set<String>,
    @SerializedName("loggers") private val loggersConfiguration: LoggersConfigDTO?
) {
    /**
     * A new Settings is built on every read, and a missing loggers block yields
     * LoggersConfiguration.disabled.
     */
    val settings
        get() = Settings(toggles, loggersConfiguration?.toDomain() ?: LoggersConfiguration.disabled)
}
