/*
 * Pairs optional remote and local logger settings; the lazily created disabled instance sets both
 * to null.
 */
package com.drabenex.xmediator.core.utils.logging.config

class LoggersConfiguration(
    val remote: RemoteLoggerConfiguration?,
    val local: LocalLoggerConfiguration?
) {

    companion object {
        private fun createDisabled() = LoggersConfiguration(null, null)

        val disabled by lazy { createDisabled() }
    }
}
