/*
 * Converts a remote logger's JSON settings into a RemoteLoggerConfiguration. The server block is
 * mapped to its domain form, and the map of category names to level strings becomes typed Category
 * and Level pairs. The pattern and the optional message length pass through unchanged.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.config.CategoryLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.config.RemoteLoggerConfiguration
import com.google.gson.annotations.SerializedName

internal class LoggerConfigDto(
    @SerializedName("server") private val server: ServerConfigDTO,
    @SerializedName("pattern") private val pattern: String,
    @SerializedName("categories") private val categories: Map<String, String>,
    @SerializedName("message_max_length") private val messageMaxLength: Int?
) {
    fun toRemoteLoggerConfiguration(): RemoteLoggerConfiguration {
        return RemoteLoggerConfiguration(
            server.toDomain(),
            pattern,
            CategoryLoggerConfiguration(
                categories.mapNotNull {
                    val key = Category(it.key)
                    // Level names must match exactly, including case; a category whose level
                    // string matches no Level entry is dropped instead of failing the whole
                    // configuration.
                    val value = Level.entries.firstOrNull { level -> level.name == it.value }
                    if (value != null) key to value else null
                }.toMap()
            ),
            messageMaxLength
        )
    }
}
