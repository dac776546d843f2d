/*
 * Pairs a network's id and name with an optional vendor id.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain

internal class NetworkConsent(
    val id: String,
    val vendorId: Int?,
    val name: String
)
