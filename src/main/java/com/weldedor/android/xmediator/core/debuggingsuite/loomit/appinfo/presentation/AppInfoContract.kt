package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.domain.ShareAppInfo
import kotlinx.coroutines.flow.Flow

/**
 * The app information screen and its share action.
 */
interface AppInfoContract {
    val appInfoUI: Flow<AppInfoUI>
    val shareAppInfo: Flow<ShareAppInfo>

    fun onCleared()

    fun onShareClicked()
}

/**
 * App facts shown on the screen; null fields are not known yet.
 */
data class AppInfoUI(
    val appKey: String?,
    val bundleId: String?,
    val appVersion: String?,
    val sdkVersion: String?,
    val userId: String?,
) {
    companion object {
        fun noData() = AppInfoUI(null, null, null, null, null)
    }
}
