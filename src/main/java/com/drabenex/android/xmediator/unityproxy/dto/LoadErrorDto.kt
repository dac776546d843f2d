package com.drabenex.android.xmediator.unityproxy.dto

/**
 * errorType: 1 RequestFailed, 2 NoFill, 3 AlreadyUsed.
 */
data class LoadErrorDto(
    val errorType: Int,
    val message: String,
)
