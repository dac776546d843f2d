package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

/**
 * State of one XMediator network partner in this app.
 */
sealed class NetworkStatus(open val name: String) {
    /**
     * Adapter present and usable: it can be chosen for in-app network testing.
     */
    data class Successful(override val name: String, val classname: String, val adapterVersion: String?) : NetworkStatus(name)

    data class AdapterMissing(override val name: String, val classname: String) : NetworkStatus(name)
}
