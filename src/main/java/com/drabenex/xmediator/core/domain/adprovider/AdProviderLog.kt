/*
 * Sends ad-provider messages to XMediatorLogger under the AD-PROVIDER category. Each message
 * lambda is called only inside the logger's own lambda, and a non-empty placement is put in front
 * of the message.
 */
package com.drabenex.xmediator.core.domain.adprovider

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal object AdProviderLog {

    private val TAG = Category("AD-PROVIDER")

    fun info(placement: String = "", message: () -> String) {
        XMediatorLogger.info(TAG) { message().prefixWithPlacement(placement) }
    }

    fun debug(placement: String = "", message: () -> String) {
        XMediatorLogger.debug(TAG) { message().prefixWithPlacement(placement) }
    }

    /**
     * With placement "p1" and message "loaded", the result is "p1 -> loaded". An empty placement
     * leaves the message unchanged.
     */
    private fun String.prefixWithPlacement(placement: String): String {
        return "${if (placement.isEmpty()) "" else "$placement -> "}$this"
    }
}
