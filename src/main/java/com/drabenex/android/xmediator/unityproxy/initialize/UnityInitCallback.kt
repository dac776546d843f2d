package com.drabenex.android.xmediator.unityproxy.initialize

import com.drabenex.android.xmediator.unityproxy.dto.InitResultDto

/**
 * Implemented on the Unity side (bound by this name).
 */
interface UnityInitCallback {
    fun onInitCompleted(initResult: InitResultDto)
}
