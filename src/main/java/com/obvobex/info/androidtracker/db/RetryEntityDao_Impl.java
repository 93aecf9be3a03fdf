/*
 * Persists retry bookkeeping as RetryEntity rows through a Room database, where updates, deletes
 * and lookups all match on type and objectId together. Inserts use OR REPLACE, so a conflicting
 * existing row is overwritten. updateToPendingById rewrites state and status while clearing both
 * try timestamps. Type, state and status are converted to integers and back through one shared
 * RetryEntityConverter, so reads depend on the same numbering the writes used. Each write runs in
 * its own transaction that commits only when the statement completes, and get closes its cursor
 * and releases its pooled query in a finally block.
 */
package com.obvobex.info.androidtracker.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obvobex.info.androidtracker.db.RetryEntity.Type;
import com.obvobex.info.androidtracker.db.RetryState.Const;
import com.obvobex.info.androidtracker.db.RetryState.Status;
import com.obvobex.info.androidtracker.db.converters.RetryEntityConverter;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RetryEntityDao_Impl implements RetryEntityDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RetryEntity> __insertionAdapterOfRetryEntity;

  private final EntityDeletionOrUpdateAdapter<RetryEntity> __updateAdapterOfRetryEntity;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfUpdateToPendingById;

  // Single converter for all three mapped fields: toInt is overloaded by argument type for
  // writing, while reading uses separate methods for type, state and status.
  private final RetryEntityConverter __retryEntityConverter = new RetryEntityConverter();

  public RetryEntityDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRetryEntity = new EntityInsertionAdapter<RetryEntity>(__db) {
      @Override
      public String createQuery() {
        // Every column is bound straight from the entity with no nullif step, so key values come
        // only from the caller; a conflicting existing row is deleted and replaced instead of
        // raising an error.
        return "INSERT OR REPLACE INTO `RetryEntity` (`type`,`objectId`,`state`,`status`,`firstTryTimestamp`,`lastTryTimestamp`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RetryEntity value) {
        stmt.bindLong(1, __retryEntityConverter.toInt(value.getType()));
        stmt.bindLong(2, value.getObjectId());
        stmt.bindLong(3, __retryEntityConverter.toInt(value.getState()));
        stmt.bindLong(4, __retryEntityConverter.toInt(value.getStatus()));
        // Timestamps are nullable Long values stored as NULL when unset, the same value
        // updateToPendingById writes when it clears them.
        if (value.getFirstTryTimestamp() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getFirstTryTimestamp());
        }
        if (value.getLastTryTimestamp() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getLastTryTimestamp());
        }
      }
    };
    this.__updateAdapterOfRetryEntity = new EntityDeletionOrUpdateAdapter<RetryEntity>(__db) {
      @Override
      public String createQuery() {
        // The row is located by type and objectId, bound again as arguments 7 and 8 from the same
        // getters, so update cannot change a row's key; an entity with no matching row changes
        // nothing.
        return "UPDATE OR ABORT `RetryEntity` SET `type` = ?,`objectId` = ?,`state` = ?,`status` = ?,`firstTryTimestamp` = ?,`lastTryTimestamp` = ? WHERE `type` = ? AND `objectId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RetryEntity value) {
        stmt.bindLong(1, __retryEntityConverter.toInt(value.getType()));
        stmt.bindLong(2, value.getObjectId());
        stmt.bindLong(3, __retryEntityConverter.toInt(value.getState()));
        stmt.bindLong(4, __retryEntityConverter.toInt(value.getStatus()));
        if (value.getFirstTryTimestamp() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getFirstTryTimestamp());
        }
        if (value.getLastTryTimestamp() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getLastTryTimestamp());
        }
        stmt.bindLong(7, __retryEntityConverter.toInt(value.getType()));
        stmt.bindLong(8, value.getObjectId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the row for one type and objectId, with the type bound as its converted integer.
        final String _query = "DELETE FROM RetryEntity WHERE type = ? AND objectId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateToPendingById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets the given state and status and clears both try timestamps; e.g. a row with both
        // timestamps set reads back with both null after this call.
        final String _query = "UPDATE RetryEntity SET state = ?, status = ?, firstTryTimestamp = NULL, lastTryTimestamp = NULL WHERE type = ? AND objectId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final RetryEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the written row; because of OR REPLACE, inserting a
      // conflicting entity replaces the old row instead of failing.
      final long _result = __insertionAdapterOfRetryEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final RetryEntity state) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the update for this one entity inside the surrounding transaction; an ABORT on
      // a constraint failure throws, and the transaction is rolled back.
      __updateAdapterOfRetryEntity.handle(state);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Type type, final long objectId) {
    __db.assertNotSuspendingTransaction();
    // Acquired and bound before the transaction begins; the release in finally hands the shared
    // statement back even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    _stmt.bindLong(1, __retryEntityConverter.toInt(type));
    _stmt.bindLong(2, objectId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void updateToPendingById(final Type type, final long objectId, final Const state,
      final Status status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateToPendingById.acquire();
    // Arguments follow the SQL order: state, status, then the type and objectId that select the
    // row; a pair with no row updates nothing.
    _stmt.bindLong(1, __retryEntityConverter.toInt(state));
    _stmt.bindLong(2, __retryEntityConverter.toInt(status));
    _stmt.bindLong(3, __retryEntityConverter.toInt(type));
    _stmt.bindLong(4, objectId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateToPendingById.release(_stmt);
    }
  }

  @Override
  public RetryEntity get(final Type type, final long objectId) {
    // Both key columns must match; with no match the method returns null.
    final String _sql = "SELECT * FROM RetryEntity WHERE type = ? AND objectId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, __retryEntityConverter.toInt(type));
    _argIndex = 2;
    _statement.bindLong(_argIndex, objectId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfFirstTryTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "firstTryTimestamp");
      final int _cursorIndexOfLastTryTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTryTimestamp");
      final RetryEntity _result;
      // Only the first row is mapped, and each integer column is converted back with the converter
      // method for its own field.
      if(_cursor.moveToFirst()) {
        final Type _tmpType;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfType);
        _tmpType = __retryEntityConverter.toRetryEntityType(_tmp);
        final long _tmpObjectId;
        _tmpObjectId = _cursor.getLong(_cursorIndexOfObjectId);
        final Const _tmpState;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfState);
        _tmpState = __retryEntityConverter.toRetryStateConst(_tmp_1);
        final Status _tmpStatus;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfStatus);
        _tmpStatus = __retryEntityConverter.toRetryStateStatus(_tmp_2);
        final Long _tmpFirstTryTimestamp;
        if (_cursor.isNull(_cursorIndexOfFirstTryTimestamp)) {
          _tmpFirstTryTimestamp = null;
        } else {
          _tmpFirstTryTimestamp = _cursor.getLong(_cursorIndexOfFirstTryTimestamp);
        }
        final Long _tmpLastTryTimestamp;
        if (_cursor.isNull(_cursorIndexOfLastTryTimestamp)) {
          _tmpLastTryTimestamp = null;
        } else {
          _tmpLastTryTimestamp = _cursor.getLong(_cursorIndexOfLastTryTimestamp);
        }
        _result = new RetryEntity(_tmpType,_tmpObjectId,_tmpState,_tmpStatus,_tmpFirstTryTimestamp,_tmpLastTryTimestamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list, declaring no converter classes as required.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
