package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.infrastructure.repositories.InMemorySettingsCache
import com.drabenex.xmediator.core.infrastructure.repositories.StoredSettingsRepository

/**
 * Used when settings pre-init is toggled off: stored settings are not applied.
 */
internal class NoOpSettingsPreInit : SettingsPreInitializer {

    override suspend fun preInit(storedSettings: StoredSettingsRepository, settingsCache: InMemorySettingsCache) = Unit
}
