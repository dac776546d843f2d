/*
 * Persists the selected network's name under one preferences key. update writes the name and
 * clearSelectedNetwork removes it, while the read methods return either the current value or a
 * flow of its changes.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.infrastructure

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The network chosen for in-app testing, stored by name so it survives restarts.
 */
class DataStoreSelectedNetworkRepository(
    private val dataStore: DataStore<Preferences>,
) : SelectedNetworkRepository {

    /**
     * Takes one snapshot of the store, which is null when no network was saved or after clearing.
     */
    override suspend fun readNetworkName(): String? = dataStore.data.first()[SELECTED_NETWORK]

    /**
     * Emits on every change to the store's preferences, including edits to other keys, so the same
     * name can repeat.
     */
    override suspend fun readNetworkNameAsFlow(): Flow<String?> = dataStore.data.map { it[SELECTED_NETWORK] }

    override suspend fun update(network: NetworkStatus.Successful) {
        // Only the name is stored, so the classname and adapter version cannot be read back.
        dataStore.edit { it[SELECTED_NETWORK] = network.name }
    }

    override suspend fun clearSelectedNetwork() {
        dataStore.edit { it.remove(SELECTED_NETWORK) }
    }

    private companion object {
        val SELECTED_NETWORK = stringPreferencesKey("xm_debugging_suite_selected_network")
    }
}
