/*
 * Stores the segmentation configuration as one Gson JSON string under a single preferences key.
 * The configuration flow decodes that string on each DataStore emission, getConfiguration takes
 * one reading of it, and save overwrites it.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.domain.segmentation.stats.SegmentationSessionConfiguration
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.SegmentationSessionConfigurationRepository
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Keeps the segmentation configuration as JSON in the SDK's DataStore, so it holds across launches.
 */
internal class DataStoreSegmentationRepository(
    private val dataStore: DataStore<Preferences>,
    private val gson: Gson,
) : SegmentationSessionConfigurationRepository {

    private val key = stringPreferencesKey("segmentation_session_configuration")

    /**
     * Emits null while the key is absent, which is what makes getConfiguration fall back to
     * DEFAULT.
     */
    override val configuration: Flow<SegmentationSessionConfiguration?> = dataStore.data.map { preferences ->
        preferences[key]?.let { gson.fromJson(it, SegmentationSessionConfiguration::class.java) }
    }

    /**
     * first() takes only the current stored value, so this waits for DataStore to load but not for
     * any later save.
     */
    override suspend fun getConfiguration(): SegmentationSessionConfiguration =
        configuration.first() ?: SegmentationSessionConfiguration.DEFAULT

    override suspend fun save(configuration: SegmentationSessionConfiguration) {
        // edit replaces any earlier configuration in one write, and the configuration flow then
        // emits the new value.
        dataStore.edit { it[key] = gson.toJson(configuration) }
    }
}
