package com.drabenex.xmediator.core.infrastructure.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.domain.initialization.CircuitBreakerConfigurationRepository
import com.drabenex.xmediator.core.infrastructure.dto.CircuitBreakerConfigurationDTO
import com.google.gson.Gson
import com.google.gson.JsonParseException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Stores the circuit breaker configuration as JSON in the DataStore and reads it back. Each read
 * blocks the calling thread on the DataStore. An unreadable entry, or one without error codes,
 * counts as no configuration.
 */
internal class DataStoreCircuitBreakerConfigurationRepository(
    private val dataStore: DataStore<Preferences>,
) : CircuitBreakerConfigurationRepository {

    private val gson = Gson()

    override fun getConfiguration(): CircuitBreakerConfigurationDTO? {
        val json = runBlocking { dataStore.data.first()[CONFIGURATION_KEY] } ?: return null
        val configuration = try {
            gson.fromJson(json, CircuitBreakerConfigurationDTO::class.java)
        } catch (e: JsonParseException) {
            null
        }
        return configuration?.takeIf { hasErrorCodes(it) }
    }

    override fun isEnabled(): Boolean = getConfiguration() != null

    suspend fun save(configuration: Any) {
        val json = gson.toJson(configuration)
        dataStore.edit { it[CONFIGURATION_KEY] = json }
    }

    // errorCodes is lateinit and Gson leaves it unset when the key is missing.
    private fun hasErrorCodes(configuration: CircuitBreakerConfigurationDTO): Boolean = try {
        configuration.errorCodes
        true
    } catch (e: UninitializedPropertyAccessException) {
        false
    }

    private companion object {
        val CONFIGURATION_KEY = stringPreferencesKey("circuit_breaker_configuration")
    }
}
