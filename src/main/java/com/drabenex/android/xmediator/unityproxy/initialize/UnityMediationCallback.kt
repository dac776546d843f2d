package com.drabenex.android.xmediator.unityproxy.initialize

import com.drabenex.android.xmediator.unityproxy.dto.MediationResultDto

/**
 * Implemented on the Unity side (bound by this name).
 */
interface UnityMediationCallback {
    fun onMediationInitCompleted(mediationResult: MediationResultDto)
}
