/*
 * Prefixes each ad repository message with its tag in brackets and writes it under the
 * AD-REPOSITORY category. log, logDebug and logDetail write at debug level, and logEvent writes at
 * info level.
 */
package com.drabenex.xmediator.core.domain.adrepository.utils

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

val Category.Companion.adRepository get() = Category("AD-REPOSITORY")

val Category.Companion.adRepositoryLog get() = Category("AD-REPOSITORY-LOG")

/**
 * Ad repository logs; each line starts with the tag of the cache or filler that wrote it.
 */
object AdRepositoryLogger {

    fun log(tag: String, message: () -> String) = debug(tag, message)

    fun logDebug(tag: String, message: () -> String) = debug(tag, message)

    fun logDetail(tag: String, message: () -> String) = debug(tag, message)

    fun logEvent(tag: String, message: () -> String) = info(tag, message)

    fun debug(tag: String, message: () -> String) {
        // The message lambda is wrapped unevaluated, so message() runs only when XMediatorLogger
        // invokes the wrapper. Tag "Cache" with message "hit" becomes "[Cache] hit".
        XMediatorLogger.debug(Category.adRepository) { "[$tag] ${message()}" }
    }

    fun info(tag: String, message: () -> String) {
        XMediatorLogger.info(Category.adRepository) { "[$tag] ${message()}" }
    }
}
