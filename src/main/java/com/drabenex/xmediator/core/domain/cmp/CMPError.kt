package com.drabenex.xmediator.core.domain.cmp

/**
 * Why a consent-management platform call failed.
 */
data class CMPError(val message: String)
