package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

/**
 * Logo of a mediator, by URL.
 */
data class MediatorIcon(val url: String)
