/*
 * Per-network initialization outcome; toNetworkInitResultDto leaves error null on success and sets
 * it on failure.
 */
package com.drabenex.android.xmediator.unityproxy.dto

data class NetworkInitResultDto(
    val isSuccess: Boolean,
    val name: String,
    val error: InstanceErrorDto?
)
