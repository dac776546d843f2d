/*
 * Implements the report contract for when the SDK is not initialized. The mediation and share
 * flows complete without emitting, the status flow emits SdkNotInitialized once, actions do
 * nothing and lookups return null.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.ShareInfo
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf

internal class LoomitIntegrationReportNotInitialized : LoomitIntegrationReportContract {
    override val mediationInfo: Flow<List<MediationInfoUI>> = emptyFlow()
    override val shareInfo: Flow<ShareInfo> = emptyFlow()
    /**
     * A collector gets this single status and then completion, so it never sees a later change.
     */
    override val initializationStatus: Flow<InitializationStatus> =
        flowOf(InitializationStatus.SdkNotInitialized.INSTANCE)

    override fun onShareClicked() {
        // Do nothing
    }

    override fun onCleared() {
        // Do nothing
    }

    override fun getMediationInfo(mediationName: String): MediationInfoUI? {
        // Do nothing
        return null
    }
}
