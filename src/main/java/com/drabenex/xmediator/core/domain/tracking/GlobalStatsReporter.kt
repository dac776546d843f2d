package com.drabenex.xmediator.core.domain.tracking

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.InitializationSession
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.withContext

/**
 * Keeps the first impression eCPM of each ad type of this install in the SDK's DataStore until an
 * event has reported it; later impressions of that ad type are not registered.
 */
class GlobalStatsReporter(
    private val timeProvider: TimeProvider,
    private val dataStore: DataStore<Preferences>,
    private val initializationSession: InitializationSession,
    private val dispatchers: CoroutineDispatchers,
) {
    private fun firstEcpmKey(adType: AdType) = stringPreferencesKey("first_ecpm_${adType.value}")

    suspend fun registerFirstEcpm(adType: AdType, ecpm: Float) = withContext(dispatchers.io.value) {
        dataStore.edit { preferences ->
            // The value is "ecpm|timestamp|session|reported"; a stored one is never replaced.
            if (preferences[firstEcpmKey(adType)] == null) {
                preferences[firstEcpmKey(adType)] =
                    "$ecpm|${timeProvider.now()}|${initializationSession.sessionId()}|false"
            }
        }
        Unit
    }

    /**
     * Returns the first eCPMs not reported yet and marks them reported.
     */
    suspend fun reportAndClear(): GlobalStatsReport = withContext(dispatchers.io.value) {
        val report = mutableMapOf<AdType, GlobalStatsReport.FirstEcpm>()
        dataStore.edit { preferences ->
            AdType.values().forEach { adType ->
                val parts = preferences[firstEcpmKey(adType)]?.split("|") ?: return@forEach
                if (parts.size == 4 && parts[3] == "false") {
                    report[adType] = GlobalStatsReport.FirstEcpm(parts[0].toFloat(), parts[1].toLong(), parts[2])
                    preferences[firstEcpmKey(adType)] = parts.take(3).joinToString("|") + "|true"
                }
            }
        }
        GlobalStatsReport(report)
    }
}
