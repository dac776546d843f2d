package com.drabenex.xmediator.core.infrastructure.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO
import com.drabenex.xmediator.core.infrastructure.repositories.InMemorySettingsCache
import com.google.gson.Gson
import com.google.gson.JsonParseException
import kotlinx.coroutines.flow.first

/**
 * The last waterfall the back end answered for each placement and ad type, kept as JSON in the
 * waterfall DataStore, so a waterfall can be served while the back end is not reachable. An
 * unreadable entry reads as nothing stored.
 */
internal class DataStoreLocalWaterfallRepository(
    private val dataStore: DataStore<Preferences>,
    @Suppress("unused") private val settingsCache: InMemorySettingsCache,
) {

    private val gson = Gson()

    suspend fun save(placementId: String, adType: String, waterfall: WaterfallResponseDTO) {
        val json = gson.toJson(waterfall)
        dataStore.edit { it[key(placementId, adType)] = json }
    }

    suspend fun get(placementId: String, adType: String): WaterfallResponseDTO? {
        val json = dataStore.data.first()[key(placementId, adType)] ?: return null
        return try {
            gson.fromJson(json, WaterfallResponseDTO::class.java)
        } catch (e: JsonParseException) {
            null
        }
    }

    private fun key(placementId: String, adType: String) = stringPreferencesKey("waterfall_${adType}_$placementId")
}
