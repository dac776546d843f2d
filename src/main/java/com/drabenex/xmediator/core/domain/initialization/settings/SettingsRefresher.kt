/*
 * A settings refresh, with a check whether one is due.
 */
package com.drabenex.xmediator.core.domain.initialization.settings

interface SettingsRefresher {

    suspend fun refresh()

    fun shouldRefresh(): Boolean
}
