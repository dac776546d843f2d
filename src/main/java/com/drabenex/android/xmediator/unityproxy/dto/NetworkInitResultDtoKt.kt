/*
 * Turns a Success or Failure NetworkInitResult into a NetworkInitResultDto, keeping the network
 * name; only Failure carries an error, converted by toInstanceErrorDto.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.NetworkInitResult

internal fun NetworkInitResult.toNetworkInitResultDto(): NetworkInitResultDto = when (this) {
    is NetworkInitResult.Success -> NetworkInitResultDto(
        isSuccess = true,
        name = name,
        error = null
    )

    is NetworkInitResult.Failure -> NetworkInitResultDto(
        isSuccess = false,
        name = name,
        error = error.toInstanceErrorDto()
    )
}
