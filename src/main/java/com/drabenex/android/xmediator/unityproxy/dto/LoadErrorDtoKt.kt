/*
 * Maps a core LoadError to a LoadErrorDto with its message and a numeric type: 1 for
 * RequestFailed, 2 for NoFill and 3 for AlreadyUsed.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.LoadError

fun LoadError.toErrorDto(): LoadErrorDto = LoadErrorDto(
    errorType = toErrorType(),
    message = message
)

private fun LoadError.toErrorType() = when (this) {
    is LoadError.RequestFailed -> 1
    is LoadError.NoFill -> 2
    LoadError.AlreadyUsed -> 3
}
