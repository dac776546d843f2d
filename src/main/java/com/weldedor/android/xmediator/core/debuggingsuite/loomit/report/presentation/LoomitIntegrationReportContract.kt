package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.ShareInfo
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import kotlinx.coroutines.flow.Flow

/**
 * The integration report screen: the mediators, the SDK's initialization status and the share action.
 */
internal interface LoomitIntegrationReportContract {
    fun onCleared()

    fun onShareClicked()

    val mediationInfo: Flow<List<MediationInfoUI>>

    fun getMediationInfo(mediationName: String): MediationInfoUI?

    val shareInfo: Flow<ShareInfo>

    val initializationStatus: Flow<InitializationStatus>
}
