package com.drabenex.xmediator.core.domain.waterfall.entities.request

/**
 * Gives the app status sent with init and waterfall requests.
 */
fun interface AppStatusProvider {
    fun getAppStatus(): AppStatus
}
