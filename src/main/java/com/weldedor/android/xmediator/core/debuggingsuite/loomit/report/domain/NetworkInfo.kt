package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain

/**
 * What an integration report shows about the networks.
 */
sealed interface NetworkInfo {
    object SdkNotInitialized : NetworkInfo
}
