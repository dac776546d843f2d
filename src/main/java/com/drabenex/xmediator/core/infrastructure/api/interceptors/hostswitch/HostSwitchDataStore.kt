package com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first

/**
 * Keeps the host requests were switched to across launches. No stored host means the configured
 * one (HostSupplier.host) is used.
 */
class HostSwitchDataStore(private val dataStore: DataStore<Preferences>) {

    suspend fun getHost(): String? = dataStore.data.first()[HOST_KEY]

    suspend fun saveHost(host: String?) {
        dataStore.edit { preferences ->
            if (host == null) preferences.remove(HOST_KEY) else preferences[HOST_KEY] = host
        }
    }

    private companion object {
        val HOST_KEY = stringPreferencesKey("host_switch_host")
    }
}
