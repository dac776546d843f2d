package com.drabenex.xmediator.core.utils.logging

import com.drabenex.xmediator.core.utils.logging.loggers.CacheLogger

/**
 * Entry point of all SDK logging: every line goes to the in-memory cache and to the loggers built
 * from the server's loggers configuration, each of which filters by category and level.
 */
object XMediatorLogger {

    val cacheLogger = CacheLogger()

    @Volatile
    private var loggers: List<Logger> = emptyList()

    fun setLoggers(loggers: List<Logger>) {
        this.loggers = loggers
    }

    fun debug(category: Category = Category.default, message: () -> String) = log(category, Level.DEBUG, message)

    fun info(category: Category = Category.default, message: () -> String) = log(category, Level.INFO, message)

    fun warning(category: Category = Category.default, message: () -> String) = log(category, Level.WARN, message)

    fun error(category: Category = Category.default, message: () -> String) = log(category, Level.ERROR, message)

    // Java log tags (Category.constructor_impl) reach Kotlin as plain Strings
    fun debug(category: String, message: () -> String) = log(Category(category), Level.DEBUG, message)

    fun info(category: String, message: () -> String) = log(Category(category), Level.INFO, message)

    fun warning(category: String, message: () -> String) = log(Category(category), Level.WARN, message)

    fun error(category: String, message: () -> String) = log(Category(category), Level.ERROR, message)

    private fun log(category: Category, level: Level, message: () -> String) {
        val timestamp = System.currentTimeMillis()
        cacheLogger.log(timestamp, category.value, level, message)
        loggers.forEach { it.log(timestamp, category.value, level, message) }
    }
}
