/*
 * Keeps one SimpleDateFormat, created at most once, and locks on it while formatting because that
 * class is not thread-safe. Each placeholder is then replaced in a fixed order.
 */
package com.drabenex.xmediator.core.utils.logging.service

import com.drabenex.xmediator.core.utils.logging.Level
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Fills a logger pattern: {date} (UTC, ISO-8601 with millis), {level}, {category} and {message}.
 * A null timestamp stands for now.
 */
class LogsFormatterService {

    private var dateFormat: SimpleDateFormat? = null

    fun init() {
        dateFormat = createDateFormat()
    }

    fun format(pattern: String, timestamp: Long?, level: Level, category: String, message: String): String {
        // If init was never called, the format is created on the first call.
        val format = dateFormat ?: createDateFormat().also { dateFormat = it }
        val date = synchronized(format) { format.format(Date(timestamp ?: System.currentTimeMillis())) }
        // Every occurrence of each placeholder is replaced. {message} comes last, so placeholder
        // text inside a message stays as written.
        return pattern
            .replace("{date}", date)
            .replace("{level}", level.name)
            .replace("{category}", category)
            .replace("{message}", message)
    }

    private fun createDateFormat() =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
}
