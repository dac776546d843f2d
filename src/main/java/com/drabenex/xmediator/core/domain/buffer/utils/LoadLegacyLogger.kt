/*
 * Sends lazily built messages to the shared mediator logger at info level under a fixed
 * LOAD-LEGACY category.
 */
package com.drabenex.xmediator.core.domain.buffer.utils

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

object LoadLegacyLogger {
    private val TAG = Category("LOAD-LEGACY")

    @JvmStatic
    fun log(message: () -> String) {
        // The message lambda is only invoked if the logger evaluates its own lambda.
        XMediatorLogger.info(TAG) { message.invoke() }
    }
}
