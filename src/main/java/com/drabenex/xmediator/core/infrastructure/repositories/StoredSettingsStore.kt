/*
 * Saves the settings DTO as one JSON string under a single DataStore key and reads it back.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.infrastructure.dto.SettingsResponseDto
import com.google.gson.Gson
import com.google.gson.JsonParseException
import kotlinx.coroutines.flow.first

/**
 * Keeps the settings answer of the back end as JSON in the DataStore. An unreadable entry reads
 * as nothing stored.
 */
internal class StoredSettingsStore(
    private val dataStore: DataStore<Preferences>,
    private val gson: Gson,
) {

    /**
     * Each save replaces the earlier JSON in one edit.
     */
    suspend fun save(response: SettingsResponseDto) {
        val json = gson.toJson(response)
        dataStore.edit { it[SETTINGS_KEY] = json }
    }

    /**
     * first() reads the current snapshot once. A missing key returns null, and JSON that Gson
     * cannot parse also returns null instead of throwing.
     */
    suspend fun load(): SettingsResponseDto? {
        val json = dataStore.data.first()[SETTINGS_KEY] ?: return null
        return try {
            gson.fromJson(json, SettingsResponseDto::class.java)
        } catch (e: JsonParseException) {
            null
        }
    }

    private companion object {
        /**
         * Renaming this key leaves earlier stored settings unreachable.
         */
        val SETTINGS_KEY = stringPreferencesKey("stored_settings")
    }
}
