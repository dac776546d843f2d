/*
 * Finds the first partner whose name contains "admob". Every partner whose name contains "meta"
 * then gets a status based on whether that AdMob partner's class loads.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import kotlinx.coroutines.withContext

/**
 * Meta demand is served through the AdMob partner: a Meta partner counts as installed when the
 * AdMob partner's adapter is.
 */
class MetaViaAdMobNetworkStatusProvider(
    private val coroutineDispatchers: CoroutineDispatchers,
) : NetworkStatusProvider {
    override suspend fun provideFor(partners: List<Partner>): List<NetworkStatus> =
        withContext(coroutineDispatchers.io) {
            // With no AdMob partner, no Meta status is produced, so the mapper's own result for
            // Meta stands.
            val adMob = partners.firstOrNull { it.name.contains("admob", ignoreCase = true) }
                ?: return@withContext emptyList()
            partners.filter { it.name.contains("meta", ignoreCase = true) }
                .map { meta ->
                    if (isClassPresent(adMob.classname)) {
                        // Keeps the Meta name so that it replaces the Meta entry by name, but
                        // carries AdMob's class name and no version.
                        NetworkStatus.Successful(meta.name, adMob.classname, null)
                    } else {
                        NetworkStatus.AdapterMissing(meta.name, adMob.classname)
                    }
                }
        }
}
