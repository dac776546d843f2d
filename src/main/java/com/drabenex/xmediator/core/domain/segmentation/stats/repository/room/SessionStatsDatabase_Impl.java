/*
 * Builds and opens the SQLite database that holds one row of ad and duration counters per session,
 * at schema version 1. createOpenHelper wires a delegate that creates the table and its started_at
 * index. On open, the delegate checks that the live schema still matches the expected columns and
 * index, and it forwards create, open and destructive-migration events to the registered
 * callbacks. The invalidation tracker watches the single table, clearAllTables empties it, and
 * getSessionStatsDao lazily builds one shared DAO bound to this database.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SessionStatsDatabase_Impl extends SessionStatsDatabase {
  // Volatile, so that other threads doing the unlocked check in getSessionStatsDao see a DAO only
  // after it is fully built.
  public volatile SessionStatsDao_Impl _sessionStatsDao;

  @Override
  @NonNull
  public final SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 1 is the schema version. An existing file with a different version goes through
    // migration handling, which may call dropAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Every counter column is NOT NULL and session_id is the primary key, so each session has
        // at most one row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `segmentation_session_stats` (`session_id` TEXT NOT NULL, `started_at` INTEGER NOT NULL, `active_duration` INTEGER NOT NULL, `total_duration` INTEGER NOT NULL, `ban_imps` INTEGER NOT NULL, `sum_ban_ecpm` REAL NOT NULL, `itt_imps` INTEGER NOT NULL, `sum_itt_ecpm` REAL NOT NULL, `itt_closes` INTEGER NOT NULL, `sum_itt_duration` INTEGER NOT NULL, `rew_imps` INTEGER NOT NULL, `sum_rew_ecpm` REAL NOT NULL, `rew_closes` INTEGER NOT NULL, `sum_rew_duration` INTEGER NOT NULL, `apo_imps` INTEGER NOT NULL, `sum_apo_ecpm` REAL NOT NULL, `apo_closes` INTEGER NOT NULL, `sum_apo_duration` INTEGER NOT NULL, PRIMARY KEY(`session_id`))");
        // The started_at index serves the since filter in the report query.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_segmentation_session_stats_started_at` ON `segmentation_session_stats` (`started_at`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored identity hash must equal the one passed to RoomOpenHelper below. Room
        // compares the two on open to detect a schema that changed without a version change.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e81e65321a4b680cda262e64a04ac2a2')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Only the data table is dropped and room_master_table stays. Callbacks learn of the data
        // loss through onDestructiveMigration.
        db.execSQL("DROP TABLE IF EXISTS `segmentation_session_stats`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the opened database and sets up invalidation tracking before the user callbacks
        // run, so a callback that queries finds the database ready.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Removes full-text-search sync triggers before migrating; this schema declares no such
        // tables, so there is nothing for it to remove.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Expected column set, with 18 entries matching the CREATE TABLE above. Each column's
        // fourth argument is its primary key position: 1 for session_id and 0 for all the others.
        final HashMap<String, TableInfo.Column> _columnsSegmentationSessionStats = new HashMap<String, TableInfo.Column>(18);
        _columnsSegmentationSessionStats.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSegmentationSessionStats.put("started_at", new TableInfo.Column("started_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSegmentationSessionStats.put("active_duration", new TableInfo.Column("active_duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSegmentationSessionStats.put("total_duration", new TableInfo.Column("total_duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSegmentationSessionStats.put("ban_imps", new TableInfo.Column("ban_imps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSegmentationSessionStats.put("sum_ban_ecpm", new TableInfo.Column("sum_ban_ecpm", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSegmentationSessionStats.put("itt_imps", new TableInfo.Column("itt_imps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSegmentationSessionStats.put("sum_itt_ecpm", new TableInfo.Column("sum_itt_ecpm", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSegmentationSessionStats.put("itt_closes", new TableInfo.Column("itt_closes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSegmentationSessionStats.put("sum_itt_duration", new TableInfo.Column("sum_itt_duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSegmentationSessionStats.put("rew_imps", new TableInfo.Column("rew_imps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSegmentationSessionStats.put("sum_rew_ecpm", new TableInfo.Column("sum_rew_ecpm", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSegmentationSessionStats.put("rew_closes", new TableInfo.Column("rew_closes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSegmentationSessionStats.put("sum_rew_duration", new TableInfo.Column("sum_rew_duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSegmentationSessionStats.put("apo_imps", new TableInfo.Column("apo_imps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSegmentationSessionStats.put("sum_apo_ecpm", new TableInfo.Column("sum_apo_ecpm", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSegmentationSessionStats.put("apo_closes", new TableInfo.Column("apo_closes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSegmentationSessionStats.put("sum_apo_duration", new TableInfo.Column("sum_apo_duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSegmentationSessionStats = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSegmentationSessionStats = new HashSet<TableInfo.Index>(1);
        // The live index must match this name, the non-unique flag, the column and the ASC order
        // exactly, or validation fails.
        _indicesSegmentationSessionStats.add(new TableInfo.Index("index_segmentation_session_stats_started_at", false, Arrays.asList("started_at"), Arrays.asList("ASC")));
        final TableInfo _infoSegmentationSessionStats = new TableInfo("segmentation_session_stats", _columnsSegmentationSessionStats, _foreignKeysSegmentationSessionStats, _indicesSegmentationSessionStats);
        // Reads the live table's columns, foreign keys and indices from the open database for
        // comparison.
        final TableInfo _existingSegmentationSessionStats = TableInfo.read(db, "segmentation_session_stats");
        // Any difference, such as an added column or a changed type, fails validation and puts
        // both descriptions in the message, so queries never run against a mismatched table.
        if (!_infoSegmentationSessionStats.equals(_existingSegmentationSessionStats)) {
          return new RoomOpenHelper.ValidationResult(false, "segmentation_session_stats(com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsEntity).\n"
                  + " Expected:\n" + _infoSegmentationSessionStats + "\n"
                  + " Found:\n" + _existingSegmentationSessionStats);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e81e65321a4b680cda262e64a04ac2a2", "dfdbe4bcf3e0ef767457bf97774bfccc");
    // The helper is built by the configured factory, using this database's name, and its callback
    // runs the delegate steps on create, upgrade and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  public final InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only segmentation_session_stats is observed; there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "segmentation_session_stats");
  }

  @Override
  public final void clearAllTables() {
    // Fails when called on the main thread unless main-thread queries are allowed, because the
    // delete and VACUUM can block.
    assertNotMainThread();
    final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    try {
      beginTransaction();
      // Deletes the rows inside a transaction, so the table is either emptied completely or left
      // unchanged.
      _db.execSQL("DELETE FROM `segmentation_session_stats`");
      setTransactionSuccessful();
    } finally {
      endTransaction();
      // Runs after endTransaction whether or not the delete succeeded. A full WAL checkpoint
      // writes the logged pages back to the main file, and VACUUM then reclaims the space.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside an open transaction, so it is skipped while an outer transaction is
      // still active on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO needs no type converters, so its list is empty.
    _typeConvertersMap.put(SessionStatsDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    // No auto migrations exist at version 1, so this set and the list below stay empty.
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public final List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public final SessionStatsDao getSessionStatsDao() {
    // Fast path without locking once the DAO exists.
    if (_sessionStatsDao != null) {
      return _sessionStatsDao;
    } else {
      synchronized(this) {
        // Checked again under the lock, so two threads that both pass the first check still create
        // only one DAO.
        if(_sessionStatsDao == null) {
          _sessionStatsDao = new SessionStatsDao_Impl(this);
        }
        return _sessionStatsDao;
      }
    }
  }
}
