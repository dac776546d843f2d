/*
 * Converts SDK internal error messages into a PBMError with code 100102 and a snake-case name, and
 * keeps the full message as the reason.
 */
package com.drabenex.xmediator.mediation.prebid_mobile.domain.error

class ErrorInternalGeneric : PBMErrorProcessor {

    /**
     * "SDK internal error: Unable to load ad now" becomes internal_unable_to_load_ad_now, because
     * only six words are kept; a message without the marker gives null.
     */
    override fun process(message: String): PBMError? =
        if (message.contains("SDK internal error:"))
            PBMError(
                100102,
                message
                    .replace("SDK internal error:", "internal")
                    .replace(":", "")
                    .lowercase()
                    .split(" ")
                    .take(6)
                    .joinToString("_"),
                message
            )
        else
            null
}
