/*
 * A presenter for the report exposes network info and share data as flows, plus calls for a share
 * click and for clearing.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.ShareInfo
import kotlinx.coroutines.flow.Flow

/**
 * The XMediator integration report screen and its share action.
 */
interface IntegrationReportContract {
    val networkInfo: Flow<NetworkInfo>
    val shareInfo: Flow<ShareInfo>

    fun onCleared()

    fun onShareClicked()
}
