/*
 * Holds the report state for the screen in flows and fills them from the two actions when created.
 * The init block starts two coroutines on the scope: one copies every initialization status the
 * action emits into a state flow, the other runs the mediation lookup once and stores its result.
 * Until they deliver, readers see an empty list and SdkNotInitialized. getMediationInfo searches
 * whatever list is stored at the time of the call.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.ShareInfo
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetInitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetMediationsInfo
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

internal class LoomitIntegrationReportViewModel(
    private val getMediationsInfo: GetMediationsInfo,
    private val getInitializationStatus: GetInitializationStatus,
    private val coroutineScope: CoroutineScope = CoroutineScope(CoroutineDispatchers().coroutineContext)
) : LoomitIntegrationReportContract {

    private val mediationInfoFlow = MutableStateFlow<List<MediationInfoUI>>(emptyList())
    override val mediationInfo: Flow<List<MediationInfoUI>> = mediationInfoFlow

    private val initializationStatusFlow =
        MutableStateFlow<InitializationStatus>(InitializationStatus.SdkNotInitialized.INSTANCE)
    override val initializationStatus: Flow<InitializationStatus> = initializationStatusFlow

    private val shareInfoFlow = MutableSharedFlow<ShareInfo>().asSharedFlow()
    override val shareInfo: Flow<ShareInfo> = shareInfoFlow

    init {
        coroutineScope.launch {
            getInitializationStatus
                .execute()
                .collect {
                    initializationStatusFlow.value = it
                }
        }

        // Runs apart from the status coroutine, so the list may arrive before or after the status
        // changes.
        coroutineScope.launch {
            mediationInfoFlow.value = getMediationsInfo.execute()
        }
    }

    override fun onShareClicked() {
        coroutineScope.launch {
            // Only reads the current report; nothing is shared yet.
            mediationInfoFlow.value
        }
    }

    override fun onCleared() {
        // Cancelling stops both init coroutines, and launches made afterwards in onShareClicked do
        // not run.
        coroutineScope.cancel()
    }

    override fun getMediationInfo(mediationName: String):MediationInfoUI? {
        // Exact, case-sensitive name match; null when nothing matches or the list is still empty.
        return mediationInfoFlow.value.firstOrNull { it.name == mediationName }
    }
}
