/*
 * Builds and opens xmediator_db for Room. createOpenHelper wires a RoomOpenHelper delegate that
 * creates, drops and checks the tables and runs the registered callbacks at each stage. Room calls
 * it when the database is built and then opens the database through the returned helper.
 * createInvalidationTracker lists the two tables whose changes Room watches. clearAllTables
 * empties both tables, and waterfallResultDao hands out one shared DAO created on first use.
 */
package com.drabenex.xmediator.core.infrastructure.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Hand-written in place of Room's generated code: xmediator_db with the waterfall_results and
 * impression_details tables.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class XMediatorDatabase_Impl extends XMediatorDatabase {
  // Written into room_master_table when the tables are created, and given to RoomOpenHelper as
  // both the identity and the legacy hash. On open, Room compares the stored value with these and
  // refuses a database that matches neither.
  private static final String IDENTITY_HASH = "8ef14195abef3a143943b82a591b42d5";

  // volatile so that the unlocked first check in waterfallResultDao sees a fully built DAO.
  private volatile WaterfallResultDao_Impl _waterfallResultDao;

  @Override
  @NonNull
  public final SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Version 1 must equal the version in the @Database annotation.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Column order must match the bind indexes in WaterfallResultInsertionAdapter.
        db.execSQL("CREATE TABLE IF NOT EXISTS `waterfall_results` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ad_unit` TEXT NOT NULL, `ad_type` TEXT NOT NULL, `network` TEXT NOT NULL, `session_counter` INTEGER NOT NULL, `ecpm` REAL NOT NULL, `latency` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL)");
        // impression_details holds only id and timestamp, the two columns trimImpressionDetails
        // uses.
        db.execSQL("CREATE TABLE IF NOT EXISTS `impression_details` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This row stores the identity hash so that a later open can check it.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      // Room calls this on a destructive migration and then calls createAllTables. Callbacks are
      // told only after both tables are gone.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `waterfall_results`");
        db.execSQL("DROP TABLE IF EXISTS `impression_details`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs only when the database file is new, after createAllTables.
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
        // mDatabase is set before the invalidation tracker is initialized on this connection, and
        // callbacks run only after both steps.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // No migration steps exist, so nothing runs before or after a migration.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Only waterfall_results is checked here, and impression_details is not compared. The
        // expected columns mirror the CREATE TABLE: every column is NOT NULL, and id sits at
        // primary key position 1.
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(8);
        _columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("ad_unit", new TableInfo.Column("ad_unit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("ad_type", new TableInfo.Column("ad_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("network", new TableInfo.Column("network", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("session_counter", new TableInfo.Column("session_counter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("ecpm", new TableInfo.Column("ecpm", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("latency", new TableInfo.Column("latency", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _info = new TableInfo("waterfall_results", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing = TableInfo.read(db, "waterfall_results");
        // A mismatch returns false with the expected and found schemas, and Room then fails the
        // open with that message.
        if (!_info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "waterfall_results(com.drabenex.xmediator.core.infrastructure.room.WaterfallResultEntity).\n"
                  + " Expected:\n" + _info + "\n"
                  + " Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // config.name is the file name given to the builder. The factory in config creates the SQLite
    // helper that does the opening.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  public final InvalidationTracker createInvalidationTracker() {
    // There are no view or shadow tables, so both maps are empty. The trailing names are the
    // tables whose writes Room tracks.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), "waterfall_results", "impression_details");
  }

  @Override
  public final void clearAllTables() {
    // Must not run on the main thread. Both deletes share one transaction, so either both tables
    // are emptied or neither is.
    assertNotMainThread();
    final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    try {
      beginTransaction();
      _db.execSQL("DELETE FROM `waterfall_results`");
      _db.execSQL("DELETE FROM `impression_details`");
      setTransactionSuccessful();
    } finally {
      endTransaction();
      // Runs in finally, so it happens even if a delete fails. The WAL checkpoint and VACUUM give
      // disk space back. VACUUM is skipped while an outer transaction is still open because SQLite
      // refuses it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public final WaterfallResultDao waterfallResultDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check inside the lock stops two threads from each creating one.
    if (_waterfallResultDao != null) {
      return _waterfallResultDao;
    }
    synchronized (this) {
      if (_waterfallResultDao == null) {
        _waterfallResultDao = new WaterfallResultDao_Impl(this);
      }
      return _waterfallResultDao;
    }
  }
}
