/*
 * Carries the outcome of initialization as a numeric result code, plus an optional session id and
 * an optional message.
 */
package com.drabenex.android.xmediator.unityproxy.dto

data class InitResultDto(
    val result: Int,
    val sessionId: String?,
    val message: String?
) {

    companion object {
        const val RESULT_SUCCESS = 0
        const val RESULT_REQUEST_FAILED = 1
        const val RESULT_RE_INIT = 2
    }

}
