package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.domain.initialization.utils.initialization
import com.drabenex.xmediator.core.infrastructure.repositories.InMemorySettingsCache
import com.drabenex.xmediator.core.infrastructure.repositories.StoredSettingsRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.logging.service.LoggersFactory

/**
 * Reads the stored settings, puts them in the cache and applies their toggles and loggers. With
 * nothing stored, the toggles stay as they are.
 */
internal class SettingsPreInit : SettingsPreInitializer {

    override suspend fun preInit(storedSettings: StoredSettingsRepository, settingsCache: InMemorySettingsCache) {
        val settings = storedSettings.get() ?: return
        settingsCache.put(settings)
        XMediatorToggles.update(settings.toggles)
        XMediatorLogger.setLoggers(LoggersFactory().create(settings.loggersConfiguration))
        XMediatorLogger.info(Category.initialization) { "Stored settings applied: ${settings.toggles}" }
    }
}
