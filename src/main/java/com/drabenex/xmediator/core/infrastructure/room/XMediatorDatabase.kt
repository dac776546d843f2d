package com.drabenex.xmediator.core.infrastructure.room

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * xmediator_db, the locally stored waterfall results; Room.databaseBuilder loads the hand-written
 * XMediatorDatabase_Impl beside it by name.
 */
@Database(entities = [WaterfallResultEntity::class], version = 1, exportSchema = false)
abstract class XMediatorDatabase : RoomDatabase() {

    abstract fun waterfallResultDao(): WaterfallResultDao

    companion object {
        // The one database of the process, set by whoever builds it first.
        @Volatile
        var instance: XMediatorDatabase? = null
    }
}
