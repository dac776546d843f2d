package com.drabenex.xmediator.core.infrastructure.dto.notification

import com.google.gson.annotations.SerializedName

/**
 * Number of ads held in one ad repository cache.
 */
data class BanStatusDto(@SerializedName("ac") val adCount: Int)
