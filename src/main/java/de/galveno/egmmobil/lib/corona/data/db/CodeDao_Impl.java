/*
 * Implements CodeDao with Room over the code table, whose rows hold a matchId, a code, a sync
 * flag, a long date and an isAppointment flag. The constructor prepares an insert adapter, an
 * update adapter and two reusable delete statements. save and markAsSynced run through the
 * adapters, while the delete methods acquire a shared statement, bind it and release it; each of
 * these four writes runs in its own transaction. The reads bind arguments into a pooled
 * RoomSQLiteQuery, map each cursor row to a new DbCode field by field, and close the cursor and
 * release the query in finally.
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class CodeDao_Impl implements CodeDao {
  // Database that every adapter and statement below is bound to; all transactions begin and end on
  // it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DbCode> __insertionAdapterOfDbCode;

  private final EntityDeletionOrUpdateAdapter<DbCode> __updateAdapterOfDbCode;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSync;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOldSync;

  public CodeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds a DbCode to positions 1 to 5 in column order. OR ABORT makes a constraint conflict
    // abort the statement and throw instead of replacing the row.
    this.__insertionAdapterOfDbCode = new EntityInsertionAdapter<DbCode>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `code` (`matchId`,`code`,`sync`,`date`,`isAppointment`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbCode value) {
        // Null strings are bound as SQL NULL explicitly, since bindString does not accept null.
        if (value.getMatchId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMatchId());
        }
        if (value.getCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCode());
        }
        final int _tmp;
        // Booleans are stored as 1 or 0, matching the != 0 checks used when rows are read back.
        _tmp = value.getSync() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.getDate());
        final int _tmp_1;
        _tmp_1 = value.isAppointment() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
      }
    };
    // Rewrites all five columns of the row found by its matchId and code, so those two values act
    // as the row's identity.
    this.__updateAdapterOfDbCode = new EntityDeletionOrUpdateAdapter<DbCode>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `code` SET `matchId` = ?,`code` = ?,`sync` = ?,`date` = ?,`isAppointment` = ? WHERE `matchId` = ? AND `code` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbCode value) {
        if (value.getMatchId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMatchId());
        }
        if (value.getCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCode());
        }
        final int _tmp;
        _tmp = value.getSync() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.getDate());
        final int _tmp_1;
        _tmp_1 = value.isAppointment() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        // Positions 6 and 7 repeat matchId and code for the WHERE clause. Both come from the same
        // object, so changing either field in memory makes the update look for a different row and
        // change nothing.
        if (value.getMatchId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMatchId());
        }
        if (value.getCode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCode());
        }
      }
    };
    this.__preparedStmtOfDeleteSync = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row already marked synced, whatever its date.
        final String _query = "delete from code where sync = 1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOldSync = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Strict less-than: with date 1000, a synced row dated 999 is deleted and one dated 1000
        // is kept.
        final String _query = "delete from code where sync = 1 and date < ?";
        return _query;
      }
    };
  }

  @Override
  public void save(final DbCode code) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A constraint conflict throws here, so setTransactionSuccessful is skipped and
      // endTransaction rolls the insert back.
      __insertionAdapterOfDbCode.insert(code);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void markAsSynced(final List<DbCode> codesToSync) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Writes whatever the objects hold, so callers must set sync on them first. Either all
      // updates commit or, on an exception, none do.
      __updateAdapterOfDbCode.handleMultiple(codesToSync);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteSync() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after it
    // ends, so the next call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSync.acquire();
    __db.beginTransaction();
    try {
      // Number of deleted rows, 0 when no row was synced.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSync.release(_stmt);
    }
  }

  @Override
  public int deleteOldSync(final long date) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldSync.acquire();
    int _argIndex = 1;
    // Binds the cutoff to the single placeholder in the delete statement.
    _stmt.bindLong(_argIndex, date);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOldSync.release(_stmt);
    }
  }

  @Override
  public DbCode find(final String matchId, final String code) {
    // With a null argument the clause becomes = NULL, which SQL never treats as true, so find
    // returns null for a null matchId or code.
    final String _sql = "select * from code where matchId = ? and code = ? ";
    // Pooled query sized for two arguments; released in finally so the pool can hand it out again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (matchId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, matchId);
    }
    _argIndex = 2;
    if (code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, code);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once per query; a missing column throws instead of
      // reading the wrong field.
      final int _cursorIndexOfMatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfIsAppointment = CursorUtil.getColumnIndexOrThrow(_cursor, "isAppointment");
      final DbCode _result;
      // Only the first row is mapped; any further matches are ignored, and an empty result gives
      // null.
      if(_cursor.moveToFirst()) {
        final String _tmpMatchId;
        if (_cursor.isNull(_cursorIndexOfMatchId)) {
          _tmpMatchId = null;
        } else {
          _tmpMatchId = _cursor.getString(_cursorIndexOfMatchId);
        }
        final String _tmpCode;
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _tmpCode = null;
        } else {
          _tmpCode = _cursor.getString(_cursorIndexOfCode);
        }
        final boolean _tmpSync;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSync);
        _tmpSync = _tmp != 0;
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final boolean _tmpIsAppointment;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsAppointment);
        _tmpIsAppointment = _tmp_1 != 0;
        _result = new DbCode(_tmpMatchId,_tmpCode,_tmpSync,_tmpDate,_tmpIsAppointment);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DbCode> getAll() {
    final String _sql = "select * from code";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfIsAppointment = CursorUtil.getColumnIndexOrThrow(_cursor, "isAppointment");
      // Capacity comes from the row count; an empty table yields an empty list, never null.
      final List<DbCode> _result = new ArrayList<DbCode>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbCode _item;
        final String _tmpMatchId;
        if (_cursor.isNull(_cursorIndexOfMatchId)) {
          _tmpMatchId = null;
        } else {
          _tmpMatchId = _cursor.getString(_cursorIndexOfMatchId);
        }
        final String _tmpCode;
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _tmpCode = null;
        } else {
          _tmpCode = _cursor.getString(_cursorIndexOfCode);
        }
        final boolean _tmpSync;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSync);
        _tmpSync = _tmp != 0;
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final boolean _tmpIsAppointment;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsAppointment);
        _tmpIsAppointment = _tmp_1 != 0;
        _item = new DbCode(_tmpMatchId,_tmpCode,_tmpSync,_tmpDate,_tmpIsAppointment);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DbCode> getAllNotSynced() {
    // Rows saved with sync false that markAsSynced has not yet rewritten with sync true.
    final String _sql = "select * from code where sync = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfIsAppointment = CursorUtil.getColumnIndexOrThrow(_cursor, "isAppointment");
      final List<DbCode> _result = new ArrayList<DbCode>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbCode _item;
        final String _tmpMatchId;
        if (_cursor.isNull(_cursorIndexOfMatchId)) {
          _tmpMatchId = null;
        } else {
          _tmpMatchId = _cursor.getString(_cursorIndexOfMatchId);
        }
        final String _tmpCode;
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _tmpCode = null;
        } else {
          _tmpCode = _cursor.getString(_cursorIndexOfCode);
        }
        final boolean _tmpSync;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSync);
        _tmpSync = _tmp != 0;
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final boolean _tmpIsAppointment;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsAppointment);
        _tmpIsAppointment = _tmp_1 != 0;
        _item = new DbCode(_tmpMatchId,_tmpCode,_tmpSync,_tmpDate,_tmpIsAppointment);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DbCode> get(final int count) {
    // No ORDER BY, so which rows come back is up to SQLite. A count of 0 gives an empty list, and
    // SQLite treats a negative limit as no limit.
    final String _sql = "select * from code limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, count);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "matchId");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfIsAppointment = CursorUtil.getColumnIndexOrThrow(_cursor, "isAppointment");
      final List<DbCode> _result = new ArrayList<DbCode>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbCode _item;
        final String _tmpMatchId;
        if (_cursor.isNull(_cursorIndexOfMatchId)) {
          _tmpMatchId = null;
        } else {
          _tmpMatchId = _cursor.getString(_cursorIndexOfMatchId);
        }
        final String _tmpCode;
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _tmpCode = null;
        } else {
          _tmpCode = _cursor.getString(_cursorIndexOfCode);
        }
        final boolean _tmpSync;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSync);
        _tmpSync = _tmp != 0;
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final boolean _tmpIsAppointment;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsAppointment);
        _tmpIsAppointment = _tmp_1 != 0;
        _item = new DbCode(_tmpMatchId,_tmpCode,_tmpSync,_tmpDate,_tmpIsAppointment);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because every column maps directly to a string, long or boolean, so no type converters
  // are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
