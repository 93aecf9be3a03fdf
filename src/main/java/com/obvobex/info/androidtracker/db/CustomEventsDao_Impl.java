/*
 * Stores CustomEventEntity rows in SQLite through the RoomDatabase passed to the constructor and
 * reads them back one at a time. Writes go through one insertion adapter, built once in the
 * constructor, which maps the entity's 19 getters onto the 19 columns of an INSERT. insert runs
 * that adapter inside its own transaction and returns the new row id. getById builds a pooled
 * query, turns the first matching cursor row back into an entity column by column, and returns
 * null when nothing matches. No state is held beyond the database and the adapter, and each method
 * gives back what it acquired before returning.
 */
package com.obvobex.info.androidtracker.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CustomEventsDao_Impl implements CustomEventsDao {
    // Shared by both methods; every transaction and query in this class runs on this database.
    private final RoomDatabase db;

    // Built once and reused for each insert, so the INSERT text is compiled once rather than on
    // every call.
    private final EntityInsertionAdapter<CustomEventEntity> insertionAdapterOfCustomEventEntity;

    public CustomEventsDao_Impl(RoomDatabase _db) {
        this.db = _db;
        // The parameter numbers in bind must follow the column order in createQuery, so adding or
        // moving a column means changing both places together.
        this.insertionAdapterOfCustomEventEntity = new EntityInsertionAdapter<CustomEventEntity>(_db) {
            @Override
            public String createQuery() {
                // With OR ABORT, a key clash makes the statement throw instead of overwriting the
                // existing row. nullif turns an id of 0 into NULL so the table picks the key for
                // an entity that was never saved, while any other id is stored as given.
                return "INSERT OR ABORT INTO `CustomEventEntity` (`id`,`reasonId`,`timestamp`,`poiId`,`poiIdLocal`,`poiName`,`poiGroupId`,`poiGroupLocalId`,`poiGroupName`,`locationLatitude`,`locationLongitude`,`locationAccuracy`,`locationBearing`,`locationSpeed`,`photoPath`,`signaturePath`,`comment`,`status`,`guid`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CustomEventEntity value) {
                // Parameter 1 feeds the nullif in the SQL, so an entity that has not been stored
                // yet should carry 0 here.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getReasonId());
                stmt.bindLong(3, value.getTimestamp());
                // Each nullable field is checked before binding because the value is a boxed Long,
                // and passing null to bindLong would throw on unboxing. For example, an event with
                // no POI data binds NULL to parameters 4 through 9.
                if (value.getPoiId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, value.getPoiId());
                }
                if (value.getPoiIdLocal() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, value.getPoiIdLocal());
                }
                if (value.getPoiName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getPoiName());
                }
                if (value.getPoiGroupId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, value.getPoiGroupId());
                }
                if (value.getPoiGroupLocalId() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, value.getPoiGroupLocalId());
                }
                if (value.getPoiGroupName() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getPoiGroupName());
                }
                // The five location values are bound without a null check, so these columns always
                // receive a number.
                stmt.bindDouble(10, value.getLocationLatitude());
                stmt.bindDouble(11, value.getLocationLongitude());
                stmt.bindDouble(12, value.getLocationAccuracy());
                stmt.bindDouble(13, value.getLocationBearing());
                stmt.bindDouble(14, value.getLocationSpeed());
                if (value.getPhotoPath() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getPhotoPath());
                }
                if (value.getSignaturePath() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getSignaturePath());
                }
                if (value.getComment() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getComment());
                }
                // Status is also bound without a null check, so the column always gets an integer.
                stmt.bindLong(18, value.getStatus());
                if (value.getGuid() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getGuid());
                }
            }
        };
    }

    @Override
    public long insert(final CustomEventEntity event) {
        // Room's guard against running this blocking call while a suspending transaction is in
        // progress.
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // Returns the row id SQLite produced. A clashing id throws instead, so
            // setTransactionSuccessful is skipped and endTransaction rolls the insert back.
            long _result = this.insertionAdapterOfCustomEventEntity.insertAndReturnId(event);
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            // Runs whether the insert succeeds or throws; a transaction that was never marked
            // successful ends in a rollback.
            this.db.endTransaction();
        }
    }

    @Override
    public CustomEventEntity getById(final long id) {
        // Matches on id; only the first row returned is read below.
        final String _sql = "SELECT * FROM CustomEventEntity WHERE id = ?";
        // Takes a query object from Room's shared pool, sized for one argument. It must go back
        // through release, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, id);
        this.db.assertNotSuspendingTransaction();
        // false means the cursor is not copied into memory first, and null means there is no
        // cancellation signal. The cursor stays open until the finally block closes it.
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            // Column positions are looked up by name once before reading. Each lookup throws if
            // the result has no such column, so renaming a column without updating these names
            // fails here.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfReasonId = CursorUtil.getColumnIndexOrThrow(_cursor, "reasonId");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfPoiId = CursorUtil.getColumnIndexOrThrow(_cursor, "poiId");
            final int _cursorIndexOfPoiIdLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "poiIdLocal");
            final int _cursorIndexOfPoiName = CursorUtil.getColumnIndexOrThrow(_cursor, "poiName");
            final int _cursorIndexOfPoiGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "poiGroupId");
            final int _cursorIndexOfPoiGroupLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "poiGroupLocalId");
            final int _cursorIndexOfPoiGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "poiGroupName");
            final int _cursorIndexOfLocationLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "locationLatitude");
            final int _cursorIndexOfLocationLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "locationLongitude");
            final int _cursorIndexOfLocationAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "locationAccuracy");
            final int _cursorIndexOfLocationBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "locationBearing");
            final int _cursorIndexOfLocationSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "locationSpeed");
            final int _cursorIndexOfPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "photoPath");
            final int _cursorIndexOfSignaturePath = CursorUtil.getColumnIndexOrThrow(_cursor, "signaturePath");
            final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
            final CustomEventEntity _result;
            // moveToFirst returns false on an empty result, which makes the method return null;
            // any later matching rows are ignored.
            if (_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final int _tmpReasonId;
                _tmpReasonId = _cursor.getInt(_cursorIndexOfReasonId);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final Long _tmpPoiId;
                // isNull is checked before reading so a NULL column comes back as a Java null
                // rather than a number. The same pattern repeats for every nullable column below.
                if (_cursor.isNull(_cursorIndexOfPoiId)) {
                    _tmpPoiId = null;
                } else {
                    _tmpPoiId = _cursor.getLong(_cursorIndexOfPoiId);
                }
                final Long _tmpPoiIdLocal;
                if (_cursor.isNull(_cursorIndexOfPoiIdLocal)) {
                    _tmpPoiIdLocal = null;
                } else {
                    _tmpPoiIdLocal = _cursor.getLong(_cursorIndexOfPoiIdLocal);
                }
                final String _tmpPoiName;
                if (_cursor.isNull(_cursorIndexOfPoiName)) {
                    _tmpPoiName = null;
                } else {
                    _tmpPoiName = _cursor.getString(_cursorIndexOfPoiName);
                }
                final Long _tmpPoiGroupId;
                if (_cursor.isNull(_cursorIndexOfPoiGroupId)) {
                    _tmpPoiGroupId = null;
                } else {
                    _tmpPoiGroupId = _cursor.getLong(_cursorIndexOfPoiGroupId);
                }
                final Long _tmpPoiGroupLocalId;
                if (_cursor.isNull(_cursorIndexOfPoiGroupLocalId)) {
                    _tmpPoiGroupLocalId = null;
                } else {
                    _tmpPoiGroupLocalId = _cursor.getLong(_cursorIndexOfPoiGroupLocalId);
                }
                final String _tmpPoiGroupName;
                if (_cursor.isNull(_cursorIndexOfPoiGroupName)) {
                    _tmpPoiGroupName = null;
                } else {
                    _tmpPoiGroupName = _cursor.getString(_cursorIndexOfPoiGroupName);
                }
                final double _tmpLocationLatitude;
                // The location doubles, like id, reasonId, timestamp and status, are read without
                // a null check, matching the primitive binds used on insert.
                _tmpLocationLatitude = _cursor.getDouble(_cursorIndexOfLocationLatitude);
                final double _tmpLocationLongitude;
                _tmpLocationLongitude = _cursor.getDouble(_cursorIndexOfLocationLongitude);
                final double _tmpLocationAccuracy;
                _tmpLocationAccuracy = _cursor.getDouble(_cursorIndexOfLocationAccuracy);
                final double _tmpLocationBearing;
                _tmpLocationBearing = _cursor.getDouble(_cursorIndexOfLocationBearing);
                final double _tmpLocationSpeed;
                _tmpLocationSpeed = _cursor.getDouble(_cursorIndexOfLocationSpeed);
                final String _tmpPhotoPath;
                if (_cursor.isNull(_cursorIndexOfPhotoPath)) {
                    _tmpPhotoPath = null;
                } else {
                    _tmpPhotoPath = _cursor.getString(_cursorIndexOfPhotoPath);
                }
                final String _tmpSignaturePath;
                if (_cursor.isNull(_cursorIndexOfSignaturePath)) {
                    _tmpSignaturePath = null;
                } else {
                    _tmpSignaturePath = _cursor.getString(_cursorIndexOfSignaturePath);
                }
                final String _tmpComment;
                if (_cursor.isNull(_cursorIndexOfComment)) {
                    _tmpComment = null;
                } else {
                    _tmpComment = _cursor.getString(_cursorIndexOfComment);
                }
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                final String _tmpGuid;
                if (_cursor.isNull(_cursorIndexOfGuid)) {
                    _tmpGuid = null;
                } else {
                    _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
                }
                // The arguments follow the entity constructor's parameter order, which is also the
                // column order of the insert above.
                _result = new CustomEventEntity(_tmpId,_tmpReasonId,_tmpTimestamp,_tmpPoiId,_tmpPoiIdLocal,_tmpPoiName,_tmpPoiGroupId,_tmpPoiGroupLocalId,_tmpPoiGroupName,_tmpLocationLatitude,_tmpLocationLongitude,_tmpLocationAccuracy,_tmpLocationBearing,_tmpLocationSpeed,_tmpPhotoPath,_tmpSignaturePath,_tmpComment,_tmpStatus,_tmpGuid);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs on every exit, including a column lookup that throws, so neither the cursor nor
            // the pooled query is left open.
            _cursor.close();
            _statement.release();
        }
    }

    // Empty, because every column maps directly to an SQLite integer, real or text value and needs
    // no converter class.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
