package com.drabenex.xmediator.core.infrastructure.room

import androidx.room.ColumnInfo

/**
 * The columns the waterfall result queries read back.
 */
data class WaterfallResultSummary(
    val ecpm: Float,
    val network: String,
    @ColumnInfo(name = "session_counter") val sessionCounter: Long,
    val timestamp: Long,
)
