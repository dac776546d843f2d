package com.drabenex.xmediator.core.utils.logging.service

import com.drabenex.xmediator.core.utils.logging.Level

/**
 * This has the same init and log signatures as Logger and adds clear().
 */
interface LoggerService {

    fun clear()

    suspend fun init()

    fun log(timestamp: Long?, category: String, level: Level, message: () -> String)
}
