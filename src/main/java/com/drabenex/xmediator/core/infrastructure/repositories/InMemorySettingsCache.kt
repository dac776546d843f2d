package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.initialization.settings.Settings

/**
 * The last settings known in this process, from storage or from the back end; null until one is
 * put.
 */
internal class InMemorySettingsCache {

    @Volatile
    private var settings: Settings? = null

    fun get(): Settings? = settings

    fun put(settings: Settings) {
        this.settings = settings
    }
}
