package com.drabenex.xmediator.core.domain.tracking

/**
 * The device facts sent with each event.
 */
data class DeviceInfo(
    val osVersion: String,
    val manufacturer: String,
    val model: String,
    val language: String?,
)
