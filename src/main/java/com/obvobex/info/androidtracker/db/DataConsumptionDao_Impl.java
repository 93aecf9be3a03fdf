/*
 * Stores timestamped DataConsumptionItem rows (endpoint, params, a downloaded flag and a byte
 * count). It returns them newest first and deletes those older than a cutoff, all through the
 * RoomDatabase given to the constructor. The constructor builds two reusable statements: an
 * insertion adapter that maps an item's six fields onto columns, and a shared DELETE keyed on a
 * timestamp. Each write method wraps its statement in a transaction that rolls back if the
 * statement throws. The two read methods build pooled queries and map every cursor row into a new
 * item. The downloaded flag is the only field converted by hand.
 */
package com.obvobex.info.androidtracker.db;

import android.database.Cursor;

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
public final class DataConsumptionDao_Impl implements DataConsumptionDao {
    private final RoomDatabase db;

    private final EntityInsertionAdapter<DataConsumptionItem> insertionAdapterOfDataConsumptionItem;

    // One compiled DELETE kept for reuse; deleteOlderThan borrows it with acquire and returns it
    // with release on each call.
    private final SharedSQLiteStatement preparedStmtOfDeleteOlderThan;

    public DataConsumptionDao_Impl(RoomDatabase _db) {
        this.db = _db;
        this.insertionAdapterOfDataConsumptionItem = new EntityInsertionAdapter<DataConsumptionItem>(_db) {
            @Override
            public String createQuery() {
                // OR ABORT fails when a row already clashes on a key and leaves that row as it
                // is. An id of 0 becomes NULL and so
                // gets a fresh key.
                return "INSERT OR ABORT INTO `DataConsumptionItem` (`id`,`endpoint`,`params`,`downloaded`,`bytes`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DataConsumptionItem value) {
                stmt.bindLong(1, value.getId());
                if (value.getEndpoint() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getEndpoint());
                }
                if (value.getParams() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getParams());
                }
                final int _tmp;
                // SQLite has no boolean type, so the flag is written as 1 for true and 0 for
                // false.
                _tmp = value.getDownloaded() ? 1 : 0;
                stmt.bindLong(4, _tmp);
                stmt.bindLong(5, value.getBytes());
                stmt.bindLong(6, value.getTimestamp());
            }
        };
        this.preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(_db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM DataConsumptionItem WHERE timestamp < ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(final DataConsumptionItem item) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // Unlike the other inserts, this one does not return the new row id. A clashing
            // nonzero id still throws, which rolls the transaction back.
            this.insertionAdapterOfDataConsumptionItem.insert(item);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void deleteOlderThan(final long oldTimestamp) {
        this.db.assertNotSuspendingTransaction();
        // Borrows the shared statement. It must be handed back with release, which the finally
        // block does after the transaction ends.
        final SupportSQLiteStatement _stmt = this.preparedStmtOfDeleteOlderThan.acquire();
        int _argIndex = 1;
        // The comparison is strictly less than: deleteOlderThan(1000) removes a row stamped 999
        // but keeps one stamped 1000.
        _stmt.bindLong(_argIndex, oldTimestamp);
        this.db.beginTransaction();
        try {
            // The count of deleted rows is discarded, so deleting nothing is not an error.
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            // Released only after endTransaction, so the statement is not lent out again while
            // this transaction is still open.
            this.preparedStmtOfDeleteOlderThan.release(_stmt);
        }
    }

    @Override
    public List<DataConsumptionItem> allSortedDescending() {
        final String _sql = "SELECT * FROM DataConsumptionItem ORDER BY timestamp DESC";
        // The query has no arguments, so the pooled object is acquired with a count of 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEndpoint = CursorUtil.getColumnIndexOrThrow(_cursor, "endpoint");
            final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
            final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded");
            final int _cursorIndexOfBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "bytes");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            // Sized to the row count up front. An empty table gives an empty list, never null.
            final List<DataConsumptionItem> _result = new ArrayList<DataConsumptionItem>(_cursor.getCount());
            // Rows arrive newest first, as ordered by the SQL, and the list keeps that order.
            while(_cursor.moveToNext()) {
                final DataConsumptionItem _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpEndpoint;
                if (_cursor.isNull(_cursorIndexOfEndpoint)) {
                    _tmpEndpoint = null;
                } else {
                    _tmpEndpoint = _cursor.getString(_cursorIndexOfEndpoint);
                }
                final String _tmpParams;
                if (_cursor.isNull(_cursorIndexOfParams)) {
                    _tmpParams = null;
                } else {
                    _tmpParams = _cursor.getString(_cursorIndexOfParams);
                }
                final boolean _tmpDownloaded;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfDownloaded);
                // Any nonzero stored value reads as true; for example, a stored 1 gives true and 0
                // gives false.
                _tmpDownloaded = _tmp != 0;
                final long _tmpBytes;
                _tmpBytes = _cursor.getLong(_cursorIndexOfBytes);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item = new DataConsumptionItem(_tmpId,_tmpEndpoint,_tmpParams,_tmpDownloaded,_tmpBytes,_tmpTimestamp);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<DataConsumptionItem> allFromTimestamp(final long timestamp) {
        // The comparison is strictly greater: allFromTimestamp(1000) skips a row stamped exactly
        // 1000, which is also the row deleteOlderThan(1000) keeps.
        final String _sql = "SELECT * FROM DataConsumptionItem WHERE timestamp > ? ORDER BY timestamp DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, timestamp);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEndpoint = CursorUtil.getColumnIndexOrThrow(_cursor, "endpoint");
            final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
            final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded");
            final int _cursorIndexOfBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "bytes");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            // The row mapping below is the same as in allSortedDescending, so a change to one
            // column's handling has to be made in both.
            final List<DataConsumptionItem> _result = new ArrayList<DataConsumptionItem>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final DataConsumptionItem _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpEndpoint;
                if (_cursor.isNull(_cursorIndexOfEndpoint)) {
                    _tmpEndpoint = null;
                } else {
                    _tmpEndpoint = _cursor.getString(_cursorIndexOfEndpoint);
                }
                final String _tmpParams;
                if (_cursor.isNull(_cursorIndexOfParams)) {
                    _tmpParams = null;
                } else {
                    _tmpParams = _cursor.getString(_cursorIndexOfParams);
                }
                final boolean _tmpDownloaded;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfDownloaded);
                _tmpDownloaded = _tmp != 0;
                final long _tmpBytes;
                _tmpBytes = _cursor.getLong(_cursorIndexOfBytes);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item = new DataConsumptionItem(_tmpId,_tmpEndpoint,_tmpParams,_tmpDownloaded,_tmpBytes,_tmpTimestamp);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Empty, because the boolean flag is mapped by hand and every other field is a plain number or
    // text.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
