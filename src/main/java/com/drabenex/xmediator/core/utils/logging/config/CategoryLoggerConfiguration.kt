package com.drabenex.xmediator.core.utils.logging.config

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

/**
 * The lowest level logged per category. A category that is not listed logs nothing, and NONE
 * (either side) lets nothing through.
 */
class CategoryLoggerConfiguration(private val levels: Map<Category, Level>) : LoggerConfiguration {

    override fun allows(category: String, level: Level): Boolean {
        val minimum = levels[Category(category)] ?: return false
        return level != Level.NONE && minimum != Level.NONE && level >= minimum
    }
}
