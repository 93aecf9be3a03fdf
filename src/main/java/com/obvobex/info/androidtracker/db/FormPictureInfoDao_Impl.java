/*
 * Keeps rows that tie a form response id, question id and repetition number to a history event id.
 * It offers insert, delete, and a lookup by that triple. The constructor builds the insertion and
 * deletion adapters once against the RoomDatabase passed in. insert and delete each run their
 * adapter inside a transaction, and get runs a pooled three-argument query that returns the first
 * matching row or null. delete uses only the entity's id, so the entity passed in must carry the
 * stored row's real id, such as one read back by get.
 */
package com.obvobex.info.androidtracker.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FormPictureInfoDao_Impl implements FormPictureInfoDao {
    private final RoomDatabase db;

    // Abort semantics on insert, plus a delete adapter that matches only by primary key.
    private final EntityInsertionAdapter<FormPictureInfo> insertionAdapterOfFormPictureInfo;

    private final EntityDeletionOrUpdateAdapter<FormPictureInfo> deletionAdapterOfFormPictureInfo;

    public FormPictureInfoDao_Impl(RoomDatabase _db) {
        this.db = _db;
        this.insertionAdapterOfFormPictureInfo = new EntityInsertionAdapter<FormPictureInfo>(_db) {
            @Override
            public String createQuery() {
                // An id of 0 becomes NULL, so a new key is assigned. A nonzero id that already
                // exists makes the insert fail instead of replacing that row.
                return "INSERT OR ABORT INTO `FormPictureInfo` (`id`,`formResponseId`,`questionId`,`repetition`,`historyEventId`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FormPictureInfo value) {
                // All five values are primitive numbers bound without null checks; the id at
                // parameter 1 goes through the nullif in the SQL.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getFormResponseId());
                stmt.bindLong(3, value.getQuestionId());
                stmt.bindLong(4, value.getRepetition());
                stmt.bindLong(5, value.getHistoryEventId());
            }
        };
        this.deletionAdapterOfFormPictureInfo = new EntityDeletionOrUpdateAdapter<FormPictureInfo>(_db) {
            @Override
            public String createQuery() {
                // No nullif is applied here, so an entity whose id is still 0 deletes nothing
                // unless a row actually has id 0.
                return "DELETE FROM `FormPictureInfo` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FormPictureInfo value) {
                // The only parameter is the id, so this bind number stays 1 no matter how the
                // other columns change.
                stmt.bindLong(1, value.getId());
            }
        };
    }

    @Override
    public long insert(final FormPictureInfo pictureInfo) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // Returns the row id the insert produced; a clashing id throws, and the transaction
            // rolls back.
            long _result = this.insertionAdapterOfFormPictureInfo.insertAndReturnId(pictureInfo);
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void delete(final FormPictureInfo formPictureInfo) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // handle's count of deleted rows is dropped, so a missing row is not an error.
            this.deletionAdapterOfFormPictureInfo.handle(formPictureInfo);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public FormPictureInfo get(final long formResponseId, final long questionId, final int repetition) {
        // All three conditions must match. There is no ORDER BY, so if several rows share the same
        // triple, which one comes first is up to SQLite.
        final String _sql = "SELECT * FROM FormPictureInfo WHERE formResponseId = ? AND questionId = ? AND repetition = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, formResponseId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, questionId);
        _argIndex = 3;
        // repetition is an int and is widened to long for binding.
        _statement.bindLong(_argIndex, repetition);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFormResponseId = CursorUtil.getColumnIndexOrThrow(_cursor, "formResponseId");
            final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "questionId");
            final int _cursorIndexOfRepetition = CursorUtil.getColumnIndexOrThrow(_cursor, "repetition");
            final int _cursorIndexOfHistoryEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "historyEventId");
            final FormPictureInfo _result;
            // Only the first row is read; no match gives null.
            if (_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final long _tmpFormResponseId;
                _tmpFormResponseId = _cursor.getLong(_cursorIndexOfFormResponseId);
                final long _tmpQuestionId;
                _tmpQuestionId = _cursor.getLong(_cursorIndexOfQuestionId);
                final int _tmpRepetition;
                _tmpRepetition = _cursor.getInt(_cursorIndexOfRepetition);
                final long _tmpHistoryEventId;
                _tmpHistoryEventId = _cursor.getLong(_cursorIndexOfHistoryEventId);
                _result = new FormPictureInfo(_tmpId,_tmpFormResponseId,_tmpQuestionId,_tmpRepetition,_tmpHistoryEventId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs on every exit so the cursor and the pooled query are always given back.
            _cursor.close();
            _statement.release();
        }
    }

    // Empty, because every column is a plain integer and needs no converter.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
