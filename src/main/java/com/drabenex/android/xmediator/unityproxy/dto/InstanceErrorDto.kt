/*
 * Carries the error of one instance as a numeric type code and a message. It adds optional adapter
 * error details, an invalid configuration key and a skip reason.
 */
package com.drabenex.android.xmediator.unityproxy.dto

data class InstanceErrorDto(
    val errorType: Int,
    val message: String,
    val adapterErrorCode: Int?,
    val adapterErrorName: String?,
    val adapterErrorReason: String?,
    val invalidConfigurationKey: String?,
    val skippedReason: String?
) {
    /**
     * errorType takes one of these ten codes, numbered 0 through 9 with no gaps.
     */
    companion object {
        const val ERROR_LOAD_FAILED = 0
        const val ERROR_INIT_TIMEOUT = 1
        const val ERROR_TIMEOUT = 2
        const val ERROR_INITIALIZATION_FAILED = 3
        const val ERROR_INVALID_CLASSNAME = 4
        const val ERROR_INVALID_CONFIGURATION = 5
        const val ERROR_REINITIALIZATION_UNSUPPORTED = 6
        const val ERROR_UNSUPPORTED_TYPE = 7
        const val ERROR_SKIPPED = 8
        const val ERROR_UNEXPECTED = 9
    }
}
