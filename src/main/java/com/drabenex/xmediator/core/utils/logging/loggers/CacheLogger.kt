/*
 * Keeps recent logs in a bounded in-memory list and returns them all at once while emptying it.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.domain.core.Clock
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Logger

class CacheLogger(capacity: Int = 50, private val timeProvider: TimeProvider = Clock()) : Logger {

    val cache = LruList<CachedLog>(capacity)

    override suspend fun init() {
        // Nothing
    }

    /**
     * Ignores the passed timestamp and stores timeProvider.now(); the message lambda stays
     * unevaluated.
     */
    override fun log(timestamp: Long?, category: String, level: Level, message: () -> String) {
        cache.add(
            CachedLog(
                timestamp = timeProvider.now(),
                category = category,
                level = level,
                message = message,
            )
        )
    }

    /**
     * Locks the same monitor as LruList.add, so no add falls between copy and clear.
     */
    fun clear(): List<CachedLog> =
        synchronized(cache) {
            cache.toList().also {
                cache.clear()
            }
        }
}
