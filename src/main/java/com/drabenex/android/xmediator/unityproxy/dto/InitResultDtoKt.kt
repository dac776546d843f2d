/*
 * Converts the core initialization result into its DTO: success keeps the session id and sends no
 * message. Each error case sends no session id and takes its message from that error object, with
 * result codes 0, 1 and 2 in turn.
 */
@file:JvmName("InitResultDtoKt")

package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.InitResult

internal fun InitResult.toInitResultDto(): InitResultDto {
    return when (this) {
        is InitResult.Success -> InitResultDto(InitResultDto.RESULT_SUCCESS, sessionId, null)
        InitResult.Error.RequestFailed -> InitResultDto(
            InitResultDto.RESULT_REQUEST_FAILED,
            null,
            InitResult.Error.RequestFailed.message
        )
        InitResult.Error.ReInit -> InitResultDto(
            InitResultDto.RESULT_RE_INIT,
            null,
            InitResult.Error.ReInit.message
        )
    }
}
