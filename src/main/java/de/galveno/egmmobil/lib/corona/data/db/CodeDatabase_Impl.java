/*
 * Builds the open helper for a version-2 SQLite database with two tables: registration, keyed by
 * matchId, and code, keyed by the pair matchId and code. It also hands out one DAO of each kind.
 * createOpenHelper gives Room a delegate that creates the tables, checks an existing schema
 * against the expected columns and keys, and forwards create, open and destructive-migration
 * events to the registered callbacks. The DAOs share this database object and the invalidation
 * tracker set up in onOpen, which passes changes to either table on to observers. clearAllTables
 * empties both tables in one transaction and then compacts the file.
 */
package de.galveno.egmmobil.lib.corona.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's generated form of CodeDatabase (schema version 2), written by hand because the build runs
 * no kapt. Room.databaseBuilder loads it by its name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CodeDatabase_Impl extends CodeDatabase {
  // Volatile so that a DAO built under the lock in getRegistrationDao is seen fully constructed by
  // threads that read it without the lock.
  private volatile RegistrationDao _registrationDao;

  private volatile CodeDao _codeDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 is the schema version; Room compares it with the stored version to decide whether
    // migrations run.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column is NOT NULL and matchId alone is the key, so the table holds at most one
        // registration per match.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `registration` (`matchId` TEXT NOT NULL, `appointmentId` TEXT NOT NULL, `firstName` TEXT NOT NULL, `lastName` TEXT NOT NULL, `streetAddress` TEXT NOT NULL, `city` TEXT NOT NULL, `phone` TEXT NOT NULL, `postCode` TEXT NOT NULL, `email` TEXT NOT NULL, `sync` INTEGER NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`matchId`))");
        // The two-column key lets one match have many codes, while the same code for the same
        // match can exist only once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `code` (`matchId` TEXT NOT NULL, `code` TEXT NOT NULL, `sync` INTEGER NOT NULL, `date` INTEGER NOT NULL, `isAppointment` INTEGER NOT NULL, PRIMARY KEY(`matchId`, `code`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored identity hash must equal the string passed to RoomOpenHelper below; Room
        // compares them on open and refuses a database whose hash differs.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '63e6a87713bfc942554dc34d23809458')");
      }

      // Runs on a destructive migration: both tables are dropped, so all stored registrations and
      // codes are lost, and then each callback is told.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `registration`");
        _db.execSQL("DROP TABLE IF EXISTS `code`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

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
        // Kept as the database in use; the tracker is initialised before the callbacks run, so
        // observers are ready when they do.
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
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Compares the expected layout of each table with what TableInfo.read finds in the file.
      // TableInfo.equals checks columns, foreign keys and indices, so a missing column or a
      // changed type, nullability or key position makes the result invalid, and Room rejects the
      // database with the message.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsRegistration = new HashMap<String, TableInfo.Column>(11);
        // The arguments are name, affinity, not-null, position in the primary key (0 for none) and
        // default value.
        _columnsRegistration.put("matchId", new TableInfo.Column("matchId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegistration.put("appointmentId", new TableInfo.Column("appointmentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegistration.put("firstName", new TableInfo.Column("firstName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegistration.put("lastName", new TableInfo.Column("lastName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegistration.put("streetAddress", new TableInfo.Column("streetAddress", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegistration.put("city", new TableInfo.Column("city", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegistration.put("phone", new TableInfo.Column("phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegistration.put("postCode", new TableInfo.Column("postCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegistration.put("email", new TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegistration.put("sync", new TableInfo.Column("sync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegistration.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRegistration = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRegistration = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRegistration = new TableInfo("registration", _columnsRegistration, _foreignKeysRegistration, _indicesRegistration);
        final TableInfo _existingRegistration = TableInfo.read(_db, "registration");
        if (! _infoRegistration.equals(_existingRegistration)) {
          return new RoomOpenHelper.ValidationResult(false, "registration(de.galveno.egmmobil.lib.corona.data.db.DbRegistration).\n"
                  + " Expected:\n" + _infoRegistration + "\n"
                  + " Found:\n" + _existingRegistration);
        }
        final HashMap<String, TableInfo.Column> _columnsCode = new HashMap<String, TableInfo.Column>(5);
        _columnsCode.put("matchId", new TableInfo.Column("matchId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 2, after matchId at 1, matches the order PRIMARY KEY(`matchId`, `code`);
        // swapping them would fail validation.
        _columnsCode.put("code", new TableInfo.Column("code", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCode.put("sync", new TableInfo.Column("sync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCode.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCode.put("isAppointment", new TableInfo.Column("isAppointment", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCode = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCode = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCode = new TableInfo("code", _columnsCode, _foreignKeysCode, _indicesCode);
        final TableInfo _existingCode = TableInfo.read(_db, "code");
        if (! _infoCode.equals(_existingCode)) {
          return new RoomOpenHelper.ValidationResult(false, "code(de.galveno.egmmobil.lib.corona.data.db.DbCode).\n"
                  + " Expected:\n" + _infoCode + "\n"
                  + " Found:\n" + _existingCode);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "63e6a87713bfc942554dc34d23809458", "63e6a87713bfc942554dc34d23809458");
    // The file name comes from the builder configuration, and the factory from the builder decides
    // how the SQLite file is opened.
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
    // There are no FTS shadow tables or views, so both maps stay empty; the names given are the
    // tables whose writes notify observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "registration","code");
  }

  @Override
  public void clearAllTables() {
    // Refused on the main thread unless the builder allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so if either fails, neither table is emptied.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `registration`");
      _db.execSQL("DELETE FROM `code`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full checkpoint moves the write-ahead log into the main file before VACUUM rebuilds it
      // to give back the freed space.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so the compaction is skipped while the caller's
      // own transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO class to the converter classes it needs, so Room can check that the builder
    // supplied them.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(RegistrationDao.class, RegistrationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CodeDao.class, CodeDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public RegistrationDao getRegistrationDao() {
    // Double-checked locking: the unlocked read serves every call after the first, and the second
    // check under the lock stops two threads from each creating a DAO.
    if (_registrationDao != null) {
      return _registrationDao;
    } else {
      synchronized(this) {
        if(_registrationDao == null) {
          _registrationDao = new RegistrationDao_Impl(this);
        }
        return _registrationDao;
      }
    }
  }

  @Override
  public CodeDao getCodeDao() {
    // Same pattern as getRegistrationDao, giving one CodeDao per database object.
    if (_codeDao != null) {
      return _codeDao;
    } else {
      synchronized(this) {
        if(_codeDao == null) {
          _codeDao = new CodeDao_Impl(this);
        }
        return _codeDao;
      }
    }
  }
}
