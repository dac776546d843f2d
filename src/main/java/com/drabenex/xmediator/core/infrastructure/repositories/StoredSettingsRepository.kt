package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.initialization.settings.Settings
import com.drabenex.xmediator.core.infrastructure.dto.SettingsResponseDto

/**
 * The settings kept from the last settings answer, read back as domain settings.
 */
internal class StoredSettingsRepository(private val store: StoredSettingsStore) {

    suspend fun save(response: SettingsResponseDto) = store.save(response)

    suspend fun get(): Settings? = store.load()?.settings
}
