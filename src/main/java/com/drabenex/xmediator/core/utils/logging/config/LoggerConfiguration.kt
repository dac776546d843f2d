/*
 * Decides whether a line of a category and level is logged.
 */
package com.drabenex.xmediator.core.utils.logging.config

import com.drabenex.xmediator.core.utils.logging.Level

interface LoggerConfiguration {
    fun allows(category: String, level: Level): Boolean
}
