/*
 * Stores and reads PoiImage rows through a Room database: an insertion adapter and an update
 * adapter turn each PoiImage into bound statement arguments, and two shared delete statements
 * clear rows either for one localPoiId or for the whole table. Every write runs inside its own
 * transaction, which commits only when the statement finishes without throwing, so a multi-row
 * insert or update either applies fully or is rolled back. The read methods bind their arguments
 * into a pooled query and map each cursor row back into a PoiImage, using the same field order and
 * conversions the writers use. They close the cursor and release the query in finally blocks.
 * SyncStatus values and the removal flag are stored as integers, with one shared
 * SyncStatusConverter handling the status.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PoiImageDao_Impl implements PoiImageDao {
  // Database that every adapter, shared statement and query in this class runs against, and whose
  // transactions wrap each write.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PoiImage> __insertionAdapterOfPoiImage;

  private final EntityDeletionOrUpdateAdapter<PoiImage> __updateAdapterOfPoiImage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll_1;

  // One converter instance serves both directions: toInt when binding a PoiImage status and
  // fromInt when rebuilding one from a cursor, so a stored integer must round-trip through both.
  private final SyncStatusConverter __syncStatusConverter = new SyncStatusConverter();

  public PoiImageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPoiImage = new EntityInsertionAdapter<PoiImage>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL instead of 0 for localId, so a PoiImage built with localId 0 is
        // written with a NULL key rather than 0; OR REPLACE means a row that conflicts with an
        // existing one is removed and rewritten instead of failing.
        return "INSERT OR REPLACE INTO `PoiImage` (`localId`,`serverID`,`uri`,`localPoiId`,`poiId`,`status`,`isRemoved`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PoiImage value) {
        // Placeholder order must match the column list in the query: localId, serverID, uri,
        // localPoiId, poiId, status, isRemoved.
        stmt.bindLong(1, value.getLocalId());
        // serverID and uri are nullable objects, so null is bound explicitly; the remaining fields
        // are primitives and are bound directly.
        if (value.getServerID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getServerID());
        }
        if (value.getUri() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUri());
        }
        stmt.bindLong(4, value.getLocalPoiId());
        stmt.bindLong(5, value.getPoiId());
        stmt.bindLong(6, __syncStatusConverter.toInt(value.getStatus()));
        final int _tmp;
        // The boolean is stored as 1 or 0; the readers treat any nonzero value as true.
        _tmp = value.isRemoved() ? 1 : 0;
        stmt.bindLong(7, _tmp);
      }
    };
    this.__updateAdapterOfPoiImage = new EntityDeletionOrUpdateAdapter<PoiImage>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on localId; ABORT makes a constraint violation fail the statement with
        // an exception, which propagates out of update or updateAll and rolls back their
        // transaction.
        return "UPDATE OR ABORT `PoiImage` SET `localId` = ?,`serverID` = ?,`uri` = ?,`localPoiId` = ?,`poiId` = ?,`status` = ?,`isRemoved` = ? WHERE `localId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PoiImage value) {
        stmt.bindLong(1, value.getLocalId());
        if (value.getServerID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getServerID());
        }
        if (value.getUri() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUri());
        }
        stmt.bindLong(4, value.getLocalPoiId());
        stmt.bindLong(5, value.getPoiId());
        stmt.bindLong(6, __syncStatusConverter.toInt(value.getStatus()));
        final int _tmp;
        _tmp = value.isRemoved() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        // The WHERE argument reads the same localId as the SET value, so an update can rewrite
        // every other column but never moves a row to a different key; an entity whose localId has
        // no row changes nothing.
        stmt.bindLong(8, value.getLocalId());
      }
    };
    // Compiled once and shared across calls; each acquire must be paired with a release so later
    // calls can reuse the statement.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every image whose localPoiId matches; the value is bound per call in
        // deleteAll(long).
        final String _query = "DELETE FROM PoiImage WHERE localPoiId == ?";
        return _query;
      }
    };
    // Second shared statement, backing the parameterless deleteAll overload, which clears the
    // whole table.
    this.__preparedStmtOfDeleteAll_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PoiImage";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insertAll(final List<PoiImage> poiImages) {
    // Checks that no suspending transaction is active before a blocking one is opened on this
    // thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row id per input element in list order; because one transaction wraps all
      // inserts, an exception on any element rolls back the earlier ones too, e.g. a failure on
      // the third of five images leaves none of them stored.
      final List<Long> _result = __insertionAdapterOfPoiImage.insertAndReturnIdsList(poiImages);
      // Marking success before endTransaction is what commits; if insertion throws, this line is
      // skipped and endTransaction in the finally block rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final PoiImage poiImage) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the row just written.
      final long _result = __insertionAdapterOfPoiImage.insertAndReturnId(poiImage);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<PoiImage> poiImages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the update once per element inside the shared transaction, so a constraint failure on
      // any element undoes the whole batch.
      __updateAdapterOfPoiImage.handleMultiple(poiImages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final PoiImage poiImage) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfPoiImage.handle(poiImage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final long localPoiId) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction starts; the release in finally
    // returns it for reuse even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    _stmt.bindLong(1, localPoiId);
    __db.beginTransaction();
    try {
      // A localPoiId with no images simply affects no rows.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll_1.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll_1.release(_stmt);
    }
  }

  @Override
  public PoiImage getPoiImageByLocalId(final long localId) {
    final String _sql = "SELECT * FROM PoiImage WHERE localId == ?";
    // acquire takes a pooled query with one argument slot; the release in finally returns it to
    // the pool, so it must not be used after this method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, localId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once, and a missing column throws instead of reading
      // the wrong field.
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfServerID = CursorUtil.getColumnIndexOrThrow(_cursor, "serverID");
      final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
      final int _cursorIndexOfLocalPoiId = CursorUtil.getColumnIndexOrThrow(_cursor, "localPoiId");
      final int _cursorIndexOfPoiId = CursorUtil.getColumnIndexOrThrow(_cursor, "poiId");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfIsRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
      final PoiImage _result;
      // Only the first row is read; if nothing matches, the method returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        final Long _tmpServerID;
        if (_cursor.isNull(_cursorIndexOfServerID)) {
          _tmpServerID = null;
        } else {
          _tmpServerID = _cursor.getLong(_cursorIndexOfServerID);
        }
        final String _tmpUri;
        if (_cursor.isNull(_cursorIndexOfUri)) {
          _tmpUri = null;
        } else {
          _tmpUri = _cursor.getString(_cursorIndexOfUri);
        }
        final long _tmpLocalPoiId;
        _tmpLocalPoiId = _cursor.getLong(_cursorIndexOfLocalPoiId);
        final long _tmpPoiId;
        _tmpPoiId = _cursor.getLong(_cursorIndexOfPoiId);
        final SyncStatus _tmpStatus;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfStatus);
        // The stored integer is turned back into SyncStatus by the same converter the writers
        // used.
        _tmpStatus = __syncStatusConverter.fromInt(_tmp);
        final boolean _tmpIsRemoved;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRemoved);
        // Any nonzero integer reads as removed, mirroring the 1 or 0 written on insert and update.
        _tmpIsRemoved = _tmp_1 != 0;
        _result = new PoiImage(_tmpLocalId,_tmpServerID,_tmpUri,_tmpLocalPoiId,_tmpPoiId,_tmpStatus,_tmpIsRemoved);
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
  public List<PoiImage> getPoiImagesByLocalPoiId(final long localPoiId) {
    final String _sql = "SELECT * FROM PoiImage WHERE localPoiId == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, localPoiId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfServerID = CursorUtil.getColumnIndexOrThrow(_cursor, "serverID");
      final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
      final int _cursorIndexOfLocalPoiId = CursorUtil.getColumnIndexOrThrow(_cursor, "localPoiId");
      final int _cursorIndexOfPoiId = CursorUtil.getColumnIndexOrThrow(_cursor, "poiId");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfIsRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
      // getCount sizes the list up front; a query with no matches yields an empty list, never
      // null.
      final List<PoiImage> _result = new ArrayList<PoiImage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PoiImage _item;
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        final Long _tmpServerID;
        if (_cursor.isNull(_cursorIndexOfServerID)) {
          _tmpServerID = null;
        } else {
          _tmpServerID = _cursor.getLong(_cursorIndexOfServerID);
        }
        final String _tmpUri;
        if (_cursor.isNull(_cursorIndexOfUri)) {
          _tmpUri = null;
        } else {
          _tmpUri = _cursor.getString(_cursorIndexOfUri);
        }
        final long _tmpLocalPoiId;
        _tmpLocalPoiId = _cursor.getLong(_cursorIndexOfLocalPoiId);
        final long _tmpPoiId;
        _tmpPoiId = _cursor.getLong(_cursorIndexOfPoiId);
        final SyncStatus _tmpStatus;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfStatus);
        _tmpStatus = __syncStatusConverter.fromInt(_tmp);
        final boolean _tmpIsRemoved;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRemoved);
        _tmpIsRemoved = _tmp_1 != 0;
        _item = new PoiImage(_tmpLocalId,_tmpServerID,_tmpUri,_tmpLocalPoiId,_tmpPoiId,_tmpStatus,_tmpIsRemoved);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PoiImage> getPoiImagesNotSynced() {
    // Selects rows whose stored status integer is 2, compared directly in SQL rather than through
    // the converter, so changing SyncStatusConverter's numbering changes which rows this returns.
    final String _sql = "SELECT * FROM PoiImage WHERE status == 2";
    // Zero argument slots because the filter value is written into the SQL text itself.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfServerID = CursorUtil.getColumnIndexOrThrow(_cursor, "serverID");
      final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
      final int _cursorIndexOfLocalPoiId = CursorUtil.getColumnIndexOrThrow(_cursor, "localPoiId");
      final int _cursorIndexOfPoiId = CursorUtil.getColumnIndexOrThrow(_cursor, "poiId");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfIsRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
      final List<PoiImage> _result = new ArrayList<PoiImage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PoiImage _item;
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        final Long _tmpServerID;
        if (_cursor.isNull(_cursorIndexOfServerID)) {
          _tmpServerID = null;
        } else {
          _tmpServerID = _cursor.getLong(_cursorIndexOfServerID);
        }
        final String _tmpUri;
        if (_cursor.isNull(_cursorIndexOfUri)) {
          _tmpUri = null;
        } else {
          _tmpUri = _cursor.getString(_cursorIndexOfUri);
        }
        final long _tmpLocalPoiId;
        _tmpLocalPoiId = _cursor.getLong(_cursorIndexOfLocalPoiId);
        final long _tmpPoiId;
        _tmpPoiId = _cursor.getLong(_cursorIndexOfPoiId);
        final SyncStatus _tmpStatus;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfStatus);
        _tmpStatus = __syncStatusConverter.fromInt(_tmp);
        final boolean _tmpIsRemoved;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRemoved);
        _tmpIsRemoved = _tmp_1 != 0;
        _item = new PoiImage(_tmpLocalId,_tmpServerID,_tmpUri,_tmpLocalPoiId,_tmpPoiId,_tmpStatus,_tmpIsRemoved);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count(final long poiId) {
    // Counts by poiId, not localPoiId, and leaves out rows whose isRemoved flag is nonzero; e.g.
    // three images for poiId 7 with one marked removed gives 2.
    final String _sql = "SELECT COUNT(*) from PoiImage WHERE poiId == ? AND isRemoved == 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, poiId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) yields a row even when nothing matches, so the value read here is 0 in that case;
      // the else branch covers a cursor with no row at all.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list, declaring no converter classes as required for this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
