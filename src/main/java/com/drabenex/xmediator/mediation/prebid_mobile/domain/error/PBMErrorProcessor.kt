/*
 * Maps a raw error message to a PBMError; null means this processor does not handle the message.
 */
package com.drabenex.xmediator.mediation.prebid_mobile.domain.error

fun interface PBMErrorProcessor {
    fun process(message: String) : PBMError?
}
