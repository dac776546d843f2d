/*
 * Converts a core PrebidResult into a PrebidResultDto. Both branches copy bidder name, bid id,
 * latency and extras, and differ only in the result code, ecpm and error.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.PrebidResult

internal fun PrebidResult.toPrebidResultDto(): PrebidResultDto = when (this) {
    is PrebidResult.SuccessResult -> {
        // inWholeMilliseconds truncates the Duration, so 1.9 ms is sent as 1.
        PrebidResultDto(
            result = PrebidResultDto.RESULT_SUCCESS,
            bidderName = bidderName,
            bidId = bidId,
            latency = latencyInMillis.inWholeMilliseconds,
            extras = extras,
            bidEcpm = bidEcpm,
            error = null
        )
    }

    is PrebidResult.FailureResult -> {
        // A failure always sends a null ecpm, and its error goes through toInstanceErrorDto.
        PrebidResultDto(
            result = PrebidResultDto.RESULT_FAILURE,
            bidderName = bidderName,
            bidId = bidId,
            latency = latencyInMillis.inWholeMilliseconds,
            extras = extras,
            bidEcpm = null,
            error = error.toInstanceErrorDto()
        )
    }
}
