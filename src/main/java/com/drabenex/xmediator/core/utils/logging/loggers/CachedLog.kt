/*
 * Stores one cached log entry, with its message kept as an unevaluated lambda.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.utils.logging.Level

class CachedLog(
    val timestamp: Long,
    val category: String,
    val level: Level,
    val message: () -> String
)
