package com.drabenex.xmediator.core.domain.initialization.settings

/**
 * shouldRefresh always returns false, and refresh completes immediately without suspending or
 * doing any work.
 */
class NoOpSettingsRefresher : SettingsRefresher {

    override suspend fun refresh() = Unit

    override fun shouldRefresh(): Boolean = false
}
