/*
 * Room's concrete database for one table, tab_file, at schema version 1. createOpenHelper wires a
 * RoomOpenHelper whose delegate creates the table and the master identity row on a new file, drops
 * the table on destructive migration, and on every open compares the table on disk with the
 * expected columns. The identity hash passed to the helper must equal the one createAllTables
 * inserts, or Room refuses to open the file. fileDao lazily makes one DAO shared by all callers,
 * and clearAllTables empties the table and then compacts the file.
 */
package sx.common.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sx.common.room.dao.FileInfoDao;
import sx.common.room.dao.FileInfoDao_Impl;

/**
 * Written by hand in the form room-compiler 2.4 generates, since no annotation processor runs in
 * this build. The `tab_file` schema must match sx.common.room.bean.FileInfo and FileInfoDao_Impl.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // volatile so the unlocked first check in fileDao sees a fully set reference written by another
  // thread.
  private volatile FileInfoDao _fileInfoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 1 is the schema version; raising it needs a migration, or else a destructive one or a
    // failure, depending on the builder's settings.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The names, types, NOT NULL flags and primary key here must match onValidateSchema
        // exactly; FileInfo's non-null fields map to NOT NULL columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tab_file` (`file_id` INTEGER NOT NULL, `file_url` TEXT, `course_no` TEXT NOT NULL, `file_name` TEXT, `file_path` TEXT, `file_suffix` TEXT, `download_state` INTEGER NOT NULL, `file_type` INTEGER NOT NULL, `watch_schedule` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `room_id` TEXT, `session_id` INTEGER NOT NULL, `token` TEXT, PRIMARY KEY(`file_id`))");
        // The master row stores the identity hash that RoomOpenHelper compares on later opens;
        // INSERT OR REPLACE keeps a single row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a235aefdc703e1530b9e58896669c496')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs only for destructive migration; the builder's callbacks are told after the drop.
        _db.execSQL("DROP TABLE IF EXISTS `tab_file`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs once, after createAllTables, on a newly created file.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before the tracker and user callbacks run, so queries from those callbacks find
        // the database open.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before migrating; this schema defines no FTS
        // tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity of 13 is one slot per column.
        final HashMap<String, TableInfo.Column> _columnsTabFile = new HashMap<String, TableInfo.Column>(13);
        // The arguments are name, affinity, not-null, position in the primary key (1 for file_id,
        // 0 for the rest) and default value.
        _columnsTabFile.put("file_id", new TableInfo.Column("file_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabFile.put("file_url", new TableInfo.Column("file_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabFile.put("course_no", new TableInfo.Column("course_no", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabFile.put("file_name", new TableInfo.Column("file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabFile.put("file_path", new TableInfo.Column("file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabFile.put("file_suffix", new TableInfo.Column("file_suffix", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabFile.put("download_state", new TableInfo.Column("download_state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabFile.put("file_type", new TableInfo.Column("file_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabFile.put("watch_schedule", new TableInfo.Column("watch_schedule", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabFile.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabFile.put("room_id", new TableInfo.Column("room_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabFile.put("session_id", new TableInfo.Column("session_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTabFile.put("token", new TableInfo.Column("token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTabFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTabFile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTabFile = new TableInfo("tab_file", _columnsTabFile, _foreignKeysTabFile, _indicesTabFile);
        final TableInfo _existingTabFile = TableInfo.read(_db, "tab_file");
        // Any difference fails validation, and Room then throws with this message showing expected
        // versus found.
        if (! _infoTabFile.equals(_existingTabFile)) {
          return new RoomOpenHelper.ValidationResult(false, "tab_file(sx.common.room.bean.FileInfo).\n"
                  + " Expected:\n" + _infoTabFile + "\n"
                  + " Found:\n" + _existingTabFile);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a235aefdc703e1530b9e58896669c496", "a235aefdc703e1530b9e58896669c496");
    // The file name comes from the builder; a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only tab_file is tracked, so observers hear about writes to that table alone.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tab_file");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread because the work below blocks.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tab_file`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL is checkpointed after the transaction ends, and VACUUM runs only outside a
      // transaction, because SQLite refuses it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // FileInfoDao_Impl uses no type converters.
    _typeConvertersMap.put(FileInfoDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations exist at version 1.
    return Arrays.asList();
  }

  @Override
  public FileInfoDao fileDao() {
    // Double-checked locking: once the DAO exists, the fast path skips the lock, and the second
    // check inside the lock stops two threads from each creating one.
    if (_fileInfoDao != null) {
      return _fileInfoDao;
    } else {
      synchronized(this) {
        if(_fileInfoDao == null) {
          _fileInfoDao = new FileInfoDao_Impl(this);
        }
        return _fileInfoDao;
      }
    }
  }
}
