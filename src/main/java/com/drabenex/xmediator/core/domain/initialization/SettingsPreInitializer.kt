package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.infrastructure.repositories.InMemorySettingsCache
import com.drabenex.xmediator.core.infrastructure.repositories.StoredSettingsRepository

/**
 * Applies the settings stored by an earlier run before the init request answers.
 */
internal interface SettingsPreInitializer {

    suspend fun preInit(storedSettings: StoredSettingsRepository, settingsCache: InMemorySettingsCache)
}
