package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation

/**
 * Display model for one network of a mediator.
 */
internal data class NetworkInfoUI(
    val name: String,
    val sdkVersion: String?,
    val adapterVersion: String?,
    val missingAdapter: Boolean,
    val imageUrl: String,
)
