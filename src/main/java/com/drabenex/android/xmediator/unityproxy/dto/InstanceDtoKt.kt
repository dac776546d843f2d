/*
 * Flattens a load result into an array of instance DTOs, one for each instance and in list order.
 * Each instance result is sorted by kind into a result code. A shared builder copies the common
 * instance information, so each kind only supplies its own fields.
 */
@file:JvmName("InstanceDtoKt")

package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.InstanceInformation
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadResult

/**
 * A load result with no instances yields an empty array.
 */
fun LoadResult.toInstancesDtoArray(): Array<InstanceDto> {
    return instances.map { it.toInstanceDto() }.toTypedArray()
}

/**
 * Failure keeps latency and the converted error but sends no success ecpm or network details.
 * Success fills every network-specific field and sends no error. Unused sends null latency and no
 * error, so only the failure and success kinds report a latency.
 */
private fun InstanceResult.toInstanceDto(): InstanceDto {
    // inWholeMilliseconds drops any sub-millisecond part, so a latency of 12.9 ms arrives as 12.
    return when (this) {
        is InstanceResult.Failure -> buildInstanceDto(
            result = InstanceDto.RESULT_FAILURE,
            instanceInformation = information,
            latency = latencyInMillis.inWholeMilliseconds,
            mediation = null,
            error = error.toInstanceErrorDto()
        )
        is InstanceResult.Success -> buildInstanceDto(
            result = InstanceDto.RESULT_SUCCESS,
            instanceInformation = information,
            successEcpm = ecpm,
            latency = latencyInMillis.inWholeMilliseconds,
            creativeId = creativeId,
            subNetworkName = subNetworkName,
            mediation = mediation,
            adNetwork = adNetwork,
            error = null
        )
        is InstanceResult.Unused -> buildInstanceDto(
            result = InstanceDto.RESULT_UNUSED,
            instanceInformation = information,
            latency = null,
            successEcpm = null,
            creativeId = null,
            subNetworkName = null,
            mediation = null,
            adNetwork = null,
            error = null
        )
    }
}

/**
 * informationEcpm always comes from the instance information, while successEcpm is passed in.
 * mediation has no default, so each caller must pass it.
 */
private fun buildInstanceDto(
    result: Int,
    instanceInformation: InstanceInformation,
    successEcpm: Float? = null,
    latency: Long? = null,
    creativeId: String? = null,
    subNetworkName: String? = null,
    mediation: String?,
    adNetwork: String? = null,
    error: InstanceErrorDto? = null
) = InstanceDto(
    result = result,
    id = instanceInformation.id,
    name = instanceInformation.name,
    classname = instanceInformation.classname,
    informationEcpm = instanceInformation.ecpm,
    successEcpm = successEcpm,
    latency = latency,
    creativeId = creativeId,
    subNetworkName = subNetworkName,
    mediation = mediation,
    adNetwork = adNetwork,
    error = error
)
