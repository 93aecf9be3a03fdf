package info.obvobex.lib.pois.data;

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
import java.util.List;

/**
 * Room DAO for PoiImage rows. Each write runs in its own transaction, and each read maps every
 * column by name into a new PoiImage.
 */
@SuppressWarnings("unchecked")
public final class PoiImageDao_Impl implements PoiImageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PoiImage> __insertionAdapterOfPoiImage;

  /**
   * One converter serves both write adapters and all reads, so status is encoded and decoded the
   * same way everywhere.
   */
  private final SyncStatusConverter __syncStatusConverter = new SyncStatusConverter();

  private final EntityDeletionOrUpdateAdapter<PoiImage> __updateAdapterOfPoiImage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll_1;

  public PoiImageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPoiImage = new EntityInsertionAdapter<PoiImage>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE lets a row that clashes on a key or unique column be deleted and
        // written again, so insert also acts as an upsert. nullif(?, 0) turns a localId of 0 into
        // NULL. When localId is an integer primary key, SQLite then assigns a new id, and that id
        // is what insert and insertAll return.
        return "INSERT OR REPLACE INTO `PoiImage` (`localId`,`serverID`,`uri`,`localPoiId`,`poiId`,`status`,`isRemoved`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PoiImage value) {
        // A localId of 0 is sent as is here. The nullif in the query, not this bind, turns it into
        // NULL.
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
        // If the converter gives null, the column is stored as NULL rather than a default number.
        final Integer _tmp = __syncStatusConverter.toInt(value.getStatus());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        // The flag is stored as 0 or 1. Reads treat any non-zero value as true.
        final int _tmp_1 = value.isRemoved() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
      }
    };
    this.__updateAdapterOfPoiImage = new EntityDeletionOrUpdateAdapter<PoiImage>(__db) {
      @Override
      public String createQuery() {
        // The WHERE clause matches on localId, and slot 8 gets the same value as slot 1. An update
        // therefore never moves a row to another key. An image with no matching row changes
        // nothing. OR ABORT rolls back this statement when a constraint fails.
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
        final Integer _tmp = __syncStatusConverter.toInt(value.getStatus());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        final int _tmp_1 = value.isRemoved() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        stmt.bindLong(8, value.getLocalId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PoiImage WHERE localPoiId == ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PoiImage";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insertAll(List<PoiImage> poiImage) {
    // This throws when called from a thread that holds a suspending Room transaction, instead of
    // blocking inside it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If any row fails, the exception skips setTransactionSuccessful and the whole batch rolls
      // back. The returned ids follow the order of the input list.
      List<Long> _result = __insertionAdapterOfPoiImage.insertAndReturnIdsList(poiImage);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(PoiImage poiImage) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfPoiImage.insertAndReturnId(poiImage);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(List<PoiImage> poiImages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All updates commit together or not at all. Images whose localId matches no row are skipped
      // without error.
      __updateAdapterOfPoiImage.handleMultiple(poiImages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(PoiImage poiImage) {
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
  public void deleteAll(long localPoiId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is bound before the transaction starts. It is released only after
    // endTransaction, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, localPoiId);
    __db.beginTransaction();
    try {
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
    // Deletes every PoiImage row, whatever POI it belongs to.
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
  public PoiImage getPoiImageByLocalId(long localPoiImageId) {
    final String _sql = "SELECT * FROM PoiImage WHERE localId == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, localPoiImageId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the order of SELECT * does not matter. A missing column
      // throws.
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfServerID = CursorUtil.getColumnIndexOrThrow(_cursor, "serverID");
      final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
      final int _cursorIndexOfLocalPoiId = CursorUtil.getColumnIndexOrThrow(_cursor, "localPoiId");
      final int _cursorIndexOfPoiId = CursorUtil.getColumnIndexOrThrow(_cursor, "poiId");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfIsRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
      final PoiImage _result;
      // With no matching row, the result is null, not an exception.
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
        // A NULL uri comes back as null.
        _tmpUri = _cursor.getString(_cursorIndexOfUri);
        final long _tmpLocalPoiId;
        _tmpLocalPoiId = _cursor.getLong(_cursorIndexOfLocalPoiId);
        final long _tmpPoiId;
        _tmpPoiId = _cursor.getLong(_cursorIndexOfPoiId);
        final SyncStatus _tmpStatus;
        final Integer _tmp;
        // A NULL status reaches the converter as null, not 0.
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfStatus);
        }
        _tmpStatus = __syncStatusConverter.fromInt(_tmp);
        final boolean _tmpIsRemoved;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRemoved);
        // Any non-zero value counts as removed, matching the 0/1 written on insert.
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
  public List<PoiImage> getPoiImagesByLocalPoiId(long localPoiId) {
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
      // The list is sized from the row count. No match gives an empty list, never null.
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
        _tmpUri = _cursor.getString(_cursorIndexOfUri);
        final long _tmpLocalPoiId;
        _tmpLocalPoiId = _cursor.getLong(_cursorIndexOfLocalPoiId);
        final long _tmpPoiId;
        _tmpPoiId = _cursor.getLong(_cursorIndexOfPoiId);
        final SyncStatus _tmpStatus;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfStatus);
        }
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
    // This compares the raw stored integer. It has to agree with the number that
    // SyncStatusConverter.toInt writes for the wanted status. Renumbering the converter silently
    // changes what this query returns.
    final String _sql = "SELECT * FROM PoiImage WHERE status == 2";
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
        _tmpUri = _cursor.getString(_cursorIndexOfUri);
        final long _tmpLocalPoiId;
        _tmpLocalPoiId = _cursor.getLong(_cursorIndexOfLocalPoiId);
        final long _tmpPoiId;
        _tmpPoiId = _cursor.getLong(_cursorIndexOfPoiId);
        final SyncStatus _tmpStatus;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfStatus);
        }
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
  public int count(long poiId) {
    // This filters on poiId, not localPoiId, and leaves out rows flagged as removed. It can differ
    // from the size of getPoiImagesByLocalPoiId.
    final String _sql = "SELECT COUNT(*) from PoiImage WHERE poiId == ? AND isRemoved == 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, poiId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always yields one row. The fallback to 0 covers only a cursor with no row.
      if(_cursor.moveToFirst()) {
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
}
