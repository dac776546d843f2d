package com.drabenex.xmediator.core.domain.cmp

import com.drabenex.xmediator.core.api.entities.CMPDebugSettings

/**
 * What a consent-info update is asked with: the debug settings, when the app gives any.
 */
data class CMPParams(val debugSettings: CMPDebugSettings?)
