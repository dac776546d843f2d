/*
 * A log sink: init prepares it, and log receives each line.
 */
package com.drabenex.xmediator.core.utils.logging

interface Logger {

    suspend fun init()

    fun log(timestamp: Long?, category: String, level: Level, message: () -> String)
}
