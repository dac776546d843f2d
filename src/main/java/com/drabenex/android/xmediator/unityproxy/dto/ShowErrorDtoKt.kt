/*
 * Converts a core ShowError into a ShowErrorDto: the subtype selects the integer type, the message
 * is kept, and the adapter code and error name come only from ShowFailed.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.ShowError

internal fun ShowError.toDto(): ShowErrorDto {
    return ShowErrorDto(
        type = toErrorType(),
        message = message,
        adapterCode = (this as? ShowError.ShowFailed)?.adapterCode,
        errorName = (this as? ShowError.ShowFailed)?.errorName
    )
}

@ShowErrorType
private fun ShowError.toErrorType(): Int {
    // There is no else branch, so a new ShowError subtype fails to compile until it is mapped
    // here.
    return when (this) {
        ShowError.NotRequested -> ShowErrorDto.NotRequested
        ShowError.NoLongerAvailable -> ShowErrorDto.NoLongerAvailable
        is ShowError.ShowFailed -> ShowErrorDto.ShowFailed
        ShowError.AlreadyUsed -> ShowErrorDto.AlreadyUsed
        ShowError.Loading -> ShowErrorDto.Loading
    }
}
