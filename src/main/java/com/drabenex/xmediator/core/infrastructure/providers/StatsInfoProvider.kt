package com.drabenex.xmediator.core.infrastructure.providers

import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatus
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatusProvider

/**
 * The app status sent with init and waterfall requests, from the locally stored stats. Without
 * them (local stats off, or not read yet) it is not a clean install and the session count is
 * unknown.
 */
class StatsInfoProvider(private val statsRepository: StatsRepository) : AppStatusProvider {

    override fun getAppStatus(): AppStatus =
        statsRepository.localStats?.appStatus() ?: AppStatus(cleanInstall = false, sessionCount = null)
}
