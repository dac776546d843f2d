package com.drabenex.xmediator.core.infrastructure.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One waterfall winner as stored in xmediator_db; an id of 0 lets SQLite assign one.
 */
@Entity(tableName = "waterfall_results")
class WaterfallResultEntity(
    @JvmField @PrimaryKey(autoGenerate = true) val id: Long,
    @JvmField @ColumnInfo(name = "ad_unit") val adUnit: String,
    @JvmField @ColumnInfo(name = "ad_type") val adType: String,
    @JvmField val network: String,
    @JvmField @ColumnInfo(name = "session_counter") val sessionCounter: Long,
    @JvmField val ecpm: Float,
    @JvmField val latency: Long,
    @JvmField val timestamp: Long,
)
