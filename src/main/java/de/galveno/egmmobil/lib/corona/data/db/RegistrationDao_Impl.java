/*
 * Reads and writes the registration table through three prepared pieces built once per DAO: an
 * insert that replaces any row with the same matchId, an update that finds rows by matchId, and a
 * shared delete for old synced rows. Writes run in a transaction on the database given to the
 * constructor. The read methods share queryRows, which turns every row into a DbRegistration.
 * bindColumns fills the first eleven parameters for both the insert and the update, so those two
 * statements must list the columns in the same order.
 */
package de.galveno.egmmobil.lib.corona.data.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room's generated form of RegistrationDao, written by hand because the build runs no kapt.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RegistrationDao_Impl implements RegistrationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DbRegistration> __insertionAdapterOfDbRegistration;

  private final EntityDeletionOrUpdateAdapter<DbRegistration> __updateAdapterOfDbRegistration;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOldSync;

  public RegistrationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbRegistration = new EntityInsertionAdapter<DbRegistration>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that saving a second registration for the same matchId overwrites the
        // first instead of failing.
        return "INSERT OR REPLACE INTO `registration` (`matchId`,`appointmentId`,`firstName`,`lastName`,`streetAddress`,`city`,`phone`,`postCode`,`email`,`sync`,`date`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbRegistration value) {
        bindColumns(stmt, value);
      }
    };
    this.__updateAdapterOfDbRegistration = new EntityDeletionOrUpdateAdapter<DbRegistration>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `registration` SET `matchId` = ?,`appointmentId` = ?,`firstName` = ?,`lastName` = ?,`streetAddress` = ?,`city` = ?,`phone` = ?,`postCode` = ?,`email` = ?,`sync` = ?,`date` = ? WHERE `matchId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbRegistration value) {
        // The update sets all eleven columns from parameters 1 to 11, and parameter 12 then picks
        // the row by its current matchId; an entity whose matchId has no row changes nothing.
        bindColumns(stmt, value);
        if (value.getMatchId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMatchId());
        }
      }
    };
    // Compiled once and handed out by acquire; while it is in use, another caller gets a separate
    // statement.
    this.__preparedStmtOfDeleteOldSync = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows already marked synced are removed; unsynced rows stay whatever their date.
        final String _query = "DELETE FROM registration WHERE sync = 1 AND date < ?";
        return _query;
      }
    };
  }

  /** Binds the eleven columns, in table order, to parameters 1..11 (insert and update alike). */
  private static void bindColumns(SupportSQLiteStatement stmt, DbRegistration value) {
    if (value.getMatchId() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.getMatchId());
    }
    if (value.getAppointmentId() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getAppointmentId());
    }
    if (value.getFirstName() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getFirstName());
    }
    if (value.getLastName() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getLastName());
    }
    if (value.getStreetAddress() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getStreetAddress());
    }
    if (value.getCity() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getCity());
    }
    if (value.getPhone() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getPhone());
    }
    if (value.getPostCode() == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, value.getPostCode());
    }
    if (value.getEmail() == null) {
      stmt.bindNull(9);
    } else {
      stmt.bindString(9, value.getEmail());
    }
    // sync is stored as 1 for true and 0 for false, which the sync = 0 and sync = 1 filters in the
    // queries rely on.
    final int _tmp;
    _tmp = value.getSync() ? 1 : 0;
    stmt.bindLong(10, _tmp);
    // date is bound as the long it holds, so the comparison in deleteOldSync is numeric.
    stmt.bindLong(11, value.getDate());
  }

  @Override
  public void save(final DbRegistration registration) {
    // Blocking DAO calls are refused inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // If the insert throws, endTransaction runs without the success mark and the write is rolled
    // back.
    try {
      __insertionAdapterOfDbRegistration.insert(registration);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void markAsSynced(final List<DbRegistration> registrationsToSync) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each entity is written back in full, found by its matchId, all in one transaction; this
      // method sets no flag itself, so the stored sync becomes whatever the passed objects hold.
      __updateAdapterOfDbRegistration.handleMultiple(registrationsToSync);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the number of rows deleted. With threshold 1000, a synced row dated 999 goes, a synced
  // row dated 1000 stays, and an unsynced row dated 5 stays.
  @Override
  public int deleteOldSync(final long thresholdDate) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldSync.acquire();
    int _argIndex = 1;
    // The threshold is bound before the transaction opens; the statement has only this one
    // parameter.
    _stmt.bindLong(_argIndex, thresholdDate);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released in finally so that the shared statement is free for the next call even when the
      // delete throws.
      __preparedStmtOfDeleteOldSync.release(_stmt);
    }
  }

  @Override
  public List<DbRegistration> getAll() {
    return queryRows("SELECT * FROM registration");
  }

  @Override
  public List<DbRegistration> getAllNotSynced() {
    // Selects rows whose sync is stored as 0, the value for false.
    return queryRows("SELECT * FROM registration WHERE sync = 0");
  }

  /** Runs a query without arguments over the whole registration row and reads every row. */
  private List<DbRegistration> queryRows(final String _sql) {
    // Zero bound arguments, since both callers pass fixed SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for no copied cursor, and null gives no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // instead of reading the wrong data.
      final int _cursorIndexOfMatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
      final int _cursorIndexOfAppointmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "appointmentId");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
      final int _cursorIndexOfStreetAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "streetAddress");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfPostCode = CursorUtil.getColumnIndexOrThrow(_cursor, "postCode");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      // The count only sizes the list; an empty table gives an empty list, never null.
      final List<DbRegistration> _result = new ArrayList<DbRegistration>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbRegistration _item;
        final String _tmpMatchId;
        if (_cursor.isNull(_cursorIndexOfMatchId)) {
          _tmpMatchId = null;
        } else {
          _tmpMatchId = _cursor.getString(_cursorIndexOfMatchId);
        }
        final String _tmpAppointmentId;
        if (_cursor.isNull(_cursorIndexOfAppointmentId)) {
          _tmpAppointmentId = null;
        } else {
          _tmpAppointmentId = _cursor.getString(_cursorIndexOfAppointmentId);
        }
        final String _tmpFirstName;
        if (_cursor.isNull(_cursorIndexOfFirstName)) {
          _tmpFirstName = null;
        } else {
          _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        }
        final String _tmpLastName;
        if (_cursor.isNull(_cursorIndexOfLastName)) {
          _tmpLastName = null;
        } else {
          _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        }
        final String _tmpStreetAddress;
        if (_cursor.isNull(_cursorIndexOfStreetAddress)) {
          _tmpStreetAddress = null;
        } else {
          _tmpStreetAddress = _cursor.getString(_cursorIndexOfStreetAddress);
        }
        final String _tmpCity;
        if (_cursor.isNull(_cursorIndexOfCity)) {
          _tmpCity = null;
        } else {
          _tmpCity = _cursor.getString(_cursorIndexOfCity);
        }
        final String _tmpPhone;
        if (_cursor.isNull(_cursorIndexOfPhone)) {
          _tmpPhone = null;
        } else {
          _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        }
        final String _tmpPostCode;
        if (_cursor.isNull(_cursorIndexOfPostCode)) {
          _tmpPostCode = null;
        } else {
          _tmpPostCode = _cursor.getString(_cursorIndexOfPostCode);
        }
        final String _tmpEmail;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _tmpEmail = null;
        } else {
          _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        }
        final boolean _tmpSync;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSync);
        // Any non-zero value reads as true.
        _tmpSync = _tmp != 0;
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _item = new DbRegistration(_tmpMatchId,_tmpAppointmentId,_tmpFirstName,_tmpLastName,_tmpStreetAddress,_tmpCity,_tmpPhone,_tmpPostCode,_tmpEmail,_tmpSync,_tmpDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every column maps to a string, boolean or long.
    return Collections.emptyList();
  }
}
