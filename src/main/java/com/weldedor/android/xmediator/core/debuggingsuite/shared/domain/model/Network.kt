/*
 * Value record describing a network, where either vendor id may be null.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

data class Network(
    val id: String,
    val name: String,
    val imageUrl: String,
    val acVendorId: Int?,
    val tcfVendorId: Int?
)
