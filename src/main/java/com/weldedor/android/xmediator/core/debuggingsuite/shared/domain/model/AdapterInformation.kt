package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

/**
 * What the suite knows about one adapter: the network id, the class of the network's SDK and the
 * class of its XMediator adapter (either may be absent from the app).
 */
data class AdapterInformation(
    val id: String,
    val sdkClassname: String?,
    val adapterClassname: String?,
)
