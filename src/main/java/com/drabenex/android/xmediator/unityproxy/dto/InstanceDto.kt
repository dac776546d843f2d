/*
 * Describes how one mediation instance fared in a load, with a result code, its identifying
 * information, ecpm values, latency and an optional error.
 */
package com.drabenex.android.xmediator.unityproxy.dto

data class InstanceDto(
    val result: Int,
    val id: String,
    val name: String,
    val classname: String,
    val informationEcpm: Float,
    val successEcpm: Float?,
    val latency: Long?,
    val creativeId: String?,
    val subNetworkName: String?,
    val mediation: String?,
    val adNetwork: String?,
    val error: InstanceErrorDto?
) {
    /**
     * result holds one of these codes, as set by the conversion in InstanceDtoKt.
     */
    companion object {
        const val RESULT_SUCCESS = 0
        const val RESULT_UNUSED = 1
        const val RESULT_FAILURE = -1
    }
}
