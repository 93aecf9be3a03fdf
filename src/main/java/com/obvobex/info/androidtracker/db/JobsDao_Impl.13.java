package com.obvobex.info.androidtracker.db;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.obvobex.info.androidtracker.db.converters.CalendarEventComposedIdConverter;
import com.obvobex.info.androidtracker.db.converters.FormIdsConverter;
import com.obvobex.info.androidtracker.db.converters.JobLatestLocationConverter;
import com.obvobex.info.androidtracker.db.converters.LocalDateConverter;
import com.obvobex.info.androidtracker.db.converters.LocalDateTimeConverter;
import com.obvobex.info.androidtracker.db.converters.NullableLongListConverters;
import com.obvobex.info.androidtracker.db.converters.RetryEntityConverter;
import com.obvobex.info.androidtracker.db.converters.StringToAnyMapConverter;
import com.obvobex.info.androidtracker.models.CalendarEventComposedId;
import com.obvobex.info.androidtracker.models.JobEntity;
import com.obvobex.info.androidtracker.models.LatestLocation;

import info.obvobex.lib.jobs.models.Recurrence;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public final class JobsDao_Impl implements JobsDao {
  private final RoomDatabase __db;

  private final LocalDateTimeConverter __localDateTimeConverter = new LocalDateTimeConverter();

  private final LocalDateConverter __localDateConverter = new LocalDateConverter();

  private final FormIdsConverter __formIdsConverter = new FormIdsConverter();

  private final JobLatestLocationConverter __jobLatestLocationConverter = new JobLatestLocationConverter();

  private final CalendarEventComposedIdConverter __calendarEventComposedIdConverter = new CalendarEventComposedIdConverter();

  private final StringToAnyMapConverter __stringToAnyMapConverter = new StringToAnyMapConverter();

  private final NullableLongListConverters __nullableLongListConverters = new NullableLongListConverters();

  private final RetryEntityConverter __retryEntityConverter = new RetryEntityConverter();

  @Override
  public List<JobEntity> fetchJobsByQueryLikePoiName(final RetryEntity.Type type, final String constraint) {
    // The retry type is tested in the ON clause, not in WHERE, so jobs with no retry row of that
    // type still join as NULL and are kept. Moved into WHERE, it would drop every job that has
    // never had a retry row. The WHERE then keeps jobs with no such row or with state 0.
    final String _sql = "SELECT Job.* FROM Job INNER JOIN Poi ON (Poi.localId == Job.localPoiId OR Poi.serverId == Job.poiId) LEFT OUTER JOIN RetryEntity ON RetryEntity.objectId == Job.localId AND RetryEntity.type == ? WHERE (RetryEntity.state IS NULL OR RetryEntity.state = 0) AND Poi.name LIKE ?";
    // The count of 2 must equal the number of placeholders in the SQL. Bind indexes are 1-based,
    // so the type is argument 1 and the constraint is argument 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The enum is stored as an int, so it must pass through the same converter used when
    // RetryEntity rows are written, or no rows will match.
    _statement.bindLong(_argIndex, __retryEntityConverter.toInt(type));
    _argIndex = 2;
    // The constraint is a LIKE pattern, and the caller supplies any wildcards. Binding NULL makes
    // the LIKE test NULL for every row, so a null constraint always returns an empty list.
    if (constraint == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, constraint);
    }
    // This fails fast when the blocking query is made inside a suspending Room transaction,
    // instead of risking a deadlock on the database connection.
    __db.assertNotSuspendingTransaction();
    // False means the cursor is not copied into memory, so it stays tied to the database until
    // closed. Null means the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Only Job columns are selected through Job.*, so Poi and RetryEntity columns cannot shadow
      // these names. A missing column throws here, before any row is read.
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      // The column named id fills the entity's server id, which is why it is read as a nullable
      // Long.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientId");
      final int _cursorIndexOfCreationDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creationDateTime");
      final int _cursorIndexOfObjective = CursorUtil.getColumnIndexOrThrow(_cursor, "objective");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createdBy");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfAssignedUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "assignedUserId");
      final int _cursorIndexOfStartDay = CursorUtil.getColumnIndexOrThrow(_cursor, "startDay");
      final int _cursorIndexOfStartDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startDateTime");
      final int _cursorIndexOfEndDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endDateTime");
      final int _cursorIndexOfPoiId = CursorUtil.getColumnIndexOrThrow(_cursor, "poiId");
      final int _cursorIndexOfLocalPoiId = CursorUtil.getColumnIndexOrThrow(_cursor, "localPoiId");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "contactName");
      final int _cursorIndexOfContactEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "contactEmail");
      final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNumber");
      final int _cursorIndexOfFormIds = CursorUtil.getColumnIndexOrThrow(_cursor, "formIds");
      final int _cursorIndexOfClosedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "closedDateTime");
      final int _cursorIndexOfLastStatusChangeDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastStatusChangeDate");
      final int _cursorIndexOfLatestLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "latestLocation");
      final int _cursorIndexOfPendingUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingUpdate");
      final int _cursorIndexOfTrackerEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "trackerEventId");
      final int _cursorIndexOfCalendarEventComposedId = CursorUtil.getColumnIndexOrThrow(_cursor, "calendarEventComposedId");
      final int _cursorIndexOfUpdatesPending = CursorUtil.getColumnIndexOrThrow(_cursor, "updatesPending");
      final int _cursorIndexOfJobTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "jobTypeId");
      final int _cursorIndexOfCustomFields = CursorUtil.getColumnIndexOrThrow(_cursor, "customFields");
      final int _cursorIndexOfRecurrenceFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "recurrenceFrequency");
      final int _cursorIndexOfRecurrenceInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "recurrenceInterval");
      final int _cursorIndexOfRecurrenceEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "recurrenceEndDate");
      final int _cursorIndexOfRecurrenceExceptions = CursorUtil.getColumnIndexOrThrow(_cursor, "recurrenceExceptions");
      // The list is sized from the row count. A job matched by two Poi rows, one through
      // localPoiId and one through poiId, appears once for each match.
      final List<JobEntity> _result = new ArrayList<JobEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final JobEntity _item;
        final long _tmpLocalId;
        // Columns read without an isNull check are treated as non-null. A NULL stored there would
        // come back as 0 rather than null.
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        final Long _tmpServerId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpServerId = null;
        } else {
          _tmpServerId = _cursor.getLong(_cursorIndexOfId);
        }
        final long _tmpClientId;
        _tmpClientId = _cursor.getLong(_cursorIndexOfClientId);
        final LocalDateTime _tmpCreationDateTime;
        // Date-time columns hold a long, and the raw value or null is handed to the converter
        // unchanged.
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreationDateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreationDateTime);
        }
        _tmpCreationDateTime = __localDateTimeConverter.toLocalDate(_tmp);
        final String _tmpObjective;
        if (_cursor.isNull(_cursorIndexOfObjective)) {
          _tmpObjective = null;
        } else {
          _tmpObjective = _cursor.getString(_cursorIndexOfObjective);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final long _tmpCreatedBy;
        _tmpCreatedBy = _cursor.getLong(_cursorIndexOfCreatedBy);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final Long _tmpAssignedUserId;
        if (_cursor.isNull(_cursorIndexOfAssignedUserId)) {
          _tmpAssignedUserId = null;
        } else {
          _tmpAssignedUserId = _cursor.getLong(_cursorIndexOfAssignedUserId);
        }
        final String _tmpStartDay;
        if (_cursor.isNull(_cursorIndexOfStartDay)) {
          _tmpStartDay = null;
        } else {
          _tmpStartDay = _cursor.getString(_cursorIndexOfStartDay);
        }
        final LocalDate _tmpStartDay_1;
        // Unlike the date-time columns, startDay is stored as text and turned into a LocalDate by
        // its own converter.
        _tmpStartDay_1 = __localDateConverter.toLocalDate(_tmpStartDay);
        final LocalDateTime _tmpStartDateTime;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfStartDateTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfStartDateTime);
        }
        _tmpStartDateTime = __localDateTimeConverter.toLocalDate(_tmp_1);
        final LocalDateTime _tmpEndDateTime;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfEndDateTime)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfEndDateTime);
        }
        _tmpEndDateTime = __localDateTimeConverter.toLocalDate(_tmp_2);
        final Long _tmpPoiId;
        if (_cursor.isNull(_cursorIndexOfPoiId)) {
          _tmpPoiId = null;
        } else {
          _tmpPoiId = _cursor.getLong(_cursorIndexOfPoiId);
        }
        final Long _tmpLocalPoiId;
        if (_cursor.isNull(_cursorIndexOfLocalPoiId)) {
          _tmpLocalPoiId = null;
        } else {
          _tmpLocalPoiId = _cursor.getLong(_cursorIndexOfLocalPoiId);
        }
        final String _tmpAddress;
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _tmpAddress = null;
        } else {
          _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        }
        final String _tmpContactName;
        if (_cursor.isNull(_cursorIndexOfContactName)) {
          _tmpContactName = null;
        } else {
          _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
        }
        final String _tmpContactEmail;
        if (_cursor.isNull(_cursorIndexOfContactEmail)) {
          _tmpContactEmail = null;
        } else {
          _tmpContactEmail = _cursor.getString(_cursorIndexOfContactEmail);
        }
        final String _tmpPhoneNumber;
        if (_cursor.isNull(_cursorIndexOfPhoneNumber)) {
          _tmpPhoneNumber = null;
        } else {
          _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
        }
        final ArrayList<Long> _tmpFormIds;
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfFormIds)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfFormIds);
        }
        _tmpFormIds = __formIdsConverter.stringToFormIdsArray(_tmp_3);
        final LocalDateTime _tmpClosedDateTime;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfClosedDateTime)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfClosedDateTime);
        }
        _tmpClosedDateTime = __localDateTimeConverter.toLocalDate(_tmp_4);
        final LocalDateTime _tmpLastStatusChangeDate;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfLastStatusChangeDate)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfLastStatusChangeDate);
        }
        _tmpLastStatusChangeDate = __localDateTimeConverter.toLocalDate(_tmp_5);
        final LatestLocation _tmpLatestLocation;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfLatestLocation)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfLatestLocation);
        }
        _tmpLatestLocation = __jobLatestLocationConverter.stringToLatestLocation(_tmp_6);
        final boolean _tmpPendingUpdate;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfPendingUpdate);
        // A boolean is stored as an integer, and any non-zero value reads as true, so 2 gives true
        // and 0 gives false.
        _tmpPendingUpdate = _tmp_7 != 0;
        final long _tmpTrackerEventId;
        _tmpTrackerEventId = _cursor.getLong(_cursorIndexOfTrackerEventId);
        final CalendarEventComposedId _tmpCalendarEventComposedId;
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfCalendarEventComposedId)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfCalendarEventComposedId);
        }
        _tmpCalendarEventComposedId = __calendarEventComposedIdConverter.stringToCalendarEventComposedId(_tmp_8);
        final int _tmpUpdatesPending;
        _tmpUpdatesPending = _cursor.getInt(_cursorIndexOfUpdatesPending);
        final Long _tmpJobTypeId;
        if (_cursor.isNull(_cursorIndexOfJobTypeId)) {
          _tmpJobTypeId = null;
        } else {
          _tmpJobTypeId = _cursor.getLong(_cursorIndexOfJobTypeId);
        }
        final Map<String, Object> _tmpCustomFields;
        final String _tmp_9;
        if (_cursor.isNull(_cursorIndexOfCustomFields)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getString(_cursorIndexOfCustomFields);
        }
        _tmpCustomFields = __stringToAnyMapConverter.fromString(_tmp_9);
        final Recurrence _tmpRecurrence;
        // The embedded Recurrence is built only when at least one of its four columns is non-null.
        // If all four are NULL, the result is a null recurrence, so a Recurrence whose fields are
        // all null reads back as null rather than as an empty object.
        if (!(_cursor.isNull(_cursorIndexOfRecurrenceFrequency) && _cursor.isNull(_cursorIndexOfRecurrenceInterval) && _cursor.isNull(_cursorIndexOfRecurrenceEndDate) && _cursor.isNull(_cursorIndexOfRecurrenceExceptions))) {
          final Integer _tmpFrequency;
          if (_cursor.isNull(_cursorIndexOfRecurrenceFrequency)) {
            _tmpFrequency = null;
          } else {
            _tmpFrequency = _cursor.getInt(_cursorIndexOfRecurrenceFrequency);
          }
          final Integer _tmpInterval;
          if (_cursor.isNull(_cursorIndexOfRecurrenceInterval)) {
            _tmpInterval = null;
          } else {
            _tmpInterval = _cursor.getInt(_cursorIndexOfRecurrenceInterval);
          }
          final LocalDateTime _tmpEndDate;
          final Long _tmp_10;
          if (_cursor.isNull(_cursorIndexOfRecurrenceEndDate)) {
            _tmp_10 = null;
          } else {
            _tmp_10 = _cursor.getLong(_cursorIndexOfRecurrenceEndDate);
          }
          _tmpEndDate = __localDateTimeConverter.toLocalDate(_tmp_10);
          final List<Long> _tmpExceptions;
          final String _tmp_11;
          if (_cursor.isNull(_cursorIndexOfRecurrenceExceptions)) {
            _tmp_11 = null;
          } else {
            _tmp_11 = _cursor.getString(_cursorIndexOfRecurrenceExceptions);
          }
          _tmpExceptions = __nullableLongListConverters.stringToLongList(_tmp_11);
          _tmpRecurrence = new Recurrence(_tmpFrequency,_tmpInterval,_tmpEndDate,_tmpExceptions);
        } else {
          _tmpRecurrence = null;
        }
        // The arguments are positional and must follow the JobEntity constructor order, which is
        // not the column order. Recurrence comes before updatesPending here, so reordering by
        // column would silently swap values of matching types.
        _item = new JobEntity(_tmpLocalId,_tmpServerId,_tmpClientId,_tmpCreationDateTime,_tmpObjective,_tmpDescription,_tmpCreatedBy,_tmpStatus,_tmpAssignedUserId,_tmpStartDay_1,_tmpStartDateTime,_tmpEndDateTime,_tmpPoiId,_tmpLocalPoiId,_tmpAddress,_tmpContactName,_tmpContactEmail,_tmpPhoneNumber,_tmpFormIds,_tmpClosedDateTime,_tmpLastStatusChangeDate,_tmpLatestLocation,_tmpPendingUpdate,_tmpTrackerEventId,_tmpCalendarEventComposedId,_tmpRecurrence,_tmpUpdatesPending,_tmpJobTypeId,_tmpCustomFields);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement is released back to Room's pool even when mapping
      // throws. The statement must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }
}
