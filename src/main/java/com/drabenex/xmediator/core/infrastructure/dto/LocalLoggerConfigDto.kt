package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.config.CategoryLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.config.LocalLoggerConfiguration
import com.google.gson.annotations.SerializedName

/**
 * The local logger block; the same keys as the remote one, without a server.
 */
internal class LocalLoggerConfigDto(
    @SerializedName("pattern") private val pattern: String,
    @SerializedName("categories") private val categories: Map<String, String>,
    @SerializedName("message_max_length") private val messageMaxLength: Int?
) {
    fun toLocalLoggerConfiguration(): LocalLoggerConfiguration = LocalLoggerConfiguration(
        pattern,
        CategoryLoggerConfiguration(
            // As for the remote logger, a category with an unknown level name is dropped.
            categories.mapNotNull { entry ->
                Level.entries.firstOrNull { it.name == entry.value }?.let { Category(entry.key) to it }
            }.toMap()
        ),
        messageMaxLength
    )
}
