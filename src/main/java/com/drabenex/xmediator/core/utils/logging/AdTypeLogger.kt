package com.drabenex.xmediator.core.utils.logging

/**
 * Logs for one ad: the category is the ad type's long name and every line starts with the ad's id.
 */
class AdTypeLogger(longName: String, private val uuid: String) {

    private val category = Category(longName)

    fun log(level: Level, message: () -> String) {
        val line = { "($uuid) ${message()}" }
        when (level) {
            Level.DEBUG -> XMediatorLogger.debug(category, line)
            Level.INFO -> XMediatorLogger.info(category, line)
            Level.WARN -> XMediatorLogger.warning(category, line)
            Level.ERROR -> XMediatorLogger.error(category, line)
            Level.NONE -> Unit
        }
    }
}
