package com.drabenex.xmediator.core.infrastructure.providers

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider

/**
 * The device facts of AppInfoProvider, under the name the initializer and the event viewer take.
 */
class DataStoreDeviceInfoProvider(dataStore: DataStore<Preferences>) : DeviceProvider by AppInfoProvider(dataStore)
