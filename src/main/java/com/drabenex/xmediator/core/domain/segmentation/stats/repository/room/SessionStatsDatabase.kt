/*
 * Room database for SessionStatsEntity rows, at version 1 with no exported schema. Its companion
 * callback only logs, and only if a builder registers it: once when the database is first created
 * and once when a schema change resets it.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * session_stats_database; Room.databaseBuilder loads the hand-written SessionStatsDatabase_Impl
 * beside it by name.
 */
@Database(entities = [SessionStatsEntity::class], version = 1, exportSchema = false)
internal abstract class SessionStatsDatabase : RoomDatabase() {

    abstract fun getSessionStatsDao(): SessionStatsDao

    /**
     * Delegates to getSessionStatsDao, so both names return the same DAO.
     */
    fun sessionStatsDao(): SessionStatsDao = getSessionStatsDao()

    companion object {
        val callback = object : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                XMediatorLogger.debug(Category.sessionStats) { "Session stats database created" }
            }

            // Room calls this after a destructive migration has dropped and recreated the tables,
            // so every stored session's stats are gone by then.
            override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
                XMediatorLogger.warning(Category.sessionStats) { "Session stats database reset by a schema change" }
            }
        }
    }
}
