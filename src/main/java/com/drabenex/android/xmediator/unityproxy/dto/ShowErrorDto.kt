/*
 * Show-error payload whose type, marked with ShowErrorType, is one of the companion constants 0 to
 * 4; adapterCode and errorName default to null.
 */
package com.drabenex.android.xmediator.unityproxy.dto

class ShowErrorDto(
    @param:ShowErrorType
    val type: Int,
    val message: String,
    val adapterCode: Int? = null,
    val errorName: String? = null,
) {

    companion object {
        const val NotRequested = 0
        const val NoLongerAvailable = 1
        const val Loading = 2
        const val ShowFailed = 3
        const val AlreadyUsed = 4
    }
}
