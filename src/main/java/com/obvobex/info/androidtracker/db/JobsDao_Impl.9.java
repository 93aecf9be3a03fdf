package com.obvobex.info.androidtracker.db;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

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

/**
 * Room DAO over the Job table. Every method runs its query on the calling thread and releases the
 * cursor and statement before returning.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class JobsDao_Impl implements JobsDao {
  private final LocalDateTimeConverter __localDateTimeConverter = new LocalDateTimeConverter();

  private final LocalDateConverter __localDateConverter = new LocalDateConverter();

  private final FormIdsConverter __formIdsConverter = new FormIdsConverter();

  private final JobLatestLocationConverter __jobLatestLocationConverter = new JobLatestLocationConverter();

  private final CalendarEventComposedIdConverter __calendarEventComposedIdConverter = new CalendarEventComposedIdConverter();

  private final StringToAnyMapConverter __stringToAnyMapConverter = new StringToAnyMapConverter();

  private final NullableLongListConverters __nullableLongListConverters = new NullableLongListConverters();

  private final RetryEntityConverter __retryEntityConverter = new RetryEntityConverter();

  private final RoomDatabase __db;

  @Override
  public Integer getUpdatesPending(final long jobLocalId) {
    // Returns null both when no Job has this localId and when its updatesPending is NULL. Callers
    // cannot tell the two apart.
    final String _sql = "SELECT Job.updatesPending FROM Job WHERE localId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, jobLocalId);
    // Throws if called inside a suspending transaction. This query blocks the calling thread and
    // must run outside one.
    __db.assertNotSuspendingTransaction();
    // false: the cursor is not copied into memory. null: the query has no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      if (_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getInt(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released. After release() the statement goes
      // back to Room's shared pool and must not be touched.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<JobEntity> getAll() {
    final String _sql = "SELECT * FROM Job";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each lookup throws if the column is absent, so a renamed or dropped column fails here
      // before any row is read.
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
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
      // The list is pre-sized to the row count, and rows keep the cursor's order.
      final List<JobEntity> _result = new ArrayList<JobEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final JobEntity _item;
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final long _tmpClientId;
        _tmpClientId = _cursor.getLong(_cursorIndexOfClientId);
        final LocalDateTime _tmpCreationDateTime;
        // The column may be NULL. The converter receives null in that case, and the entity gets
        // whatever it returns.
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
        final LocalDate _tmpStartDay;
        // startDay is read as text, unlike the date-time columns read as longs. The date()
        // comparisons in the count queries depend on it staying text.
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfStartDay)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfStartDay);
        }
        _tmpStartDay = __localDateConverter.toLocalDate(_tmp_1);
        final LocalDateTime _tmpStartDateTime;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfStartDateTime)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfStartDateTime);
        }
        _tmpStartDateTime = __localDateTimeConverter.toLocalDate(_tmp_2);
        final LocalDateTime _tmpEndDateTime;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfEndDateTime)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfEndDateTime);
        }
        _tmpEndDateTime = __localDateTimeConverter.toLocalDate(_tmp_3);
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
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfFormIds)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfFormIds);
        }
        _tmpFormIds = __formIdsConverter.stringToFormIdsArray(_tmp_4);
        final LocalDateTime _tmpClosedDateTime;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfClosedDateTime)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfClosedDateTime);
        }
        _tmpClosedDateTime = __localDateTimeConverter.toLocalDate(_tmp_5);
        final LocalDateTime _tmpLastStatusChangeDate;
        final Long _tmp_6;
        if (_cursor.isNull(_cursorIndexOfLastStatusChangeDate)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getLong(_cursorIndexOfLastStatusChangeDate);
        }
        _tmpLastStatusChangeDate = __localDateTimeConverter.toLocalDate(_tmp_6);
        final LatestLocation _tmpLatestLocation;
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfLatestLocation)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfLatestLocation);
        }
        _tmpLatestLocation = __jobLatestLocationConverter.stringToLatestLocation(_tmp_7);
        final boolean _tmpPendingUpdate;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfPendingUpdate);
        // pendingUpdate is stored as an integer, and any non-zero value reads as true.
        _tmpPendingUpdate = _tmp_8 != 0;
        final long _tmpTrackerEventId;
        _tmpTrackerEventId = _cursor.getLong(_cursorIndexOfTrackerEventId);
        final CalendarEventComposedId _tmpCalendarEventComposedId;
        final String _tmp_9;
        if (_cursor.isNull(_cursorIndexOfCalendarEventComposedId)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getString(_cursorIndexOfCalendarEventComposedId);
        }
        _tmpCalendarEventComposedId = __calendarEventComposedIdConverter.stringToCalendarEventComposedId(_tmp_9);
        final int _tmpUpdatesPending;
        // updatesPending is read without a null check, unlike getUpdatesPending, which reports
        // NULL as null.
        _tmpUpdatesPending = _cursor.getInt(_cursorIndexOfUpdatesPending);
        final Long _tmpJobTypeId;
        if (_cursor.isNull(_cursorIndexOfJobTypeId)) {
          _tmpJobTypeId = null;
        } else {
          _tmpJobTypeId = _cursor.getLong(_cursorIndexOfJobTypeId);
        }
        final Map<String, Object> _tmpCustomFields;
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfCustomFields)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfCustomFields);
        }
        _tmpCustomFields = __stringToAnyMapConverter.fromString(_tmp_10);
        final Recurrence _tmpRecurrence;
        // Recurrence is null only when all four recurrence columns are NULL. If any one is set, a
        // Recurrence is built with the remaining fields null.
        final boolean _tmp_11 = _cursor.isNull(_cursorIndexOfRecurrenceFrequency) && _cursor.isNull(_cursorIndexOfRecurrenceInterval) && _cursor.isNull(_cursorIndexOfRecurrenceEndDate) && _cursor.isNull(_cursorIndexOfRecurrenceExceptions);
        if (_tmp_11) {
          _tmpRecurrence = null;
        } else {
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
          final Long _tmp_12;
          if (_cursor.isNull(_cursorIndexOfRecurrenceEndDate)) {
            _tmp_12 = null;
          } else {
            _tmp_12 = _cursor.getLong(_cursorIndexOfRecurrenceEndDate);
          }
          _tmpEndDate = __localDateTimeConverter.toLocalDate(_tmp_12);
          final List<Long> _tmpExceptions;
          final String _tmp_13;
          if (_cursor.isNull(_cursorIndexOfRecurrenceExceptions)) {
            _tmp_13 = null;
          } else {
            _tmp_13 = _cursor.getString(_cursorIndexOfRecurrenceExceptions);
          }
          _tmpExceptions = __nullableLongListConverters.stringToLongList(_tmp_13);
          _tmpRecurrence = new Recurrence(_tmpFrequency,_tmpInterval,_tmpEndDate,_tmpExceptions);
        }
        // The argument order follows the JobEntity constructor, not the column order: recurrence
        // comes before updatesPending. Keep the two in step when columns change.
        _item = new JobEntity(_tmpLocalId,_tmpId,_tmpClientId,_tmpCreationDateTime,_tmpObjective,_tmpDescription,_tmpCreatedBy,_tmpStatus,_tmpAssignedUserId,_tmpStartDay,_tmpStartDateTime,_tmpEndDateTime,_tmpPoiId,_tmpLocalPoiId,_tmpAddress,_tmpContactName,_tmpContactEmail,_tmpPhoneNumber,_tmpFormIds,_tmpClosedDateTime,_tmpLastStatusChangeDate,_tmpLatestLocation,_tmpPendingUpdate,_tmpTrackerEventId,_tmpCalendarEventComposedId,_tmpRecurrence,_tmpUpdatesPending,_tmpJobTypeId,_tmpCustomFields);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countInsidePeriodWithoutRetryErrors(final String startTime, final String endTime,
      final List<Integer> cancelledStatusesIds, final RetryEntity.Type type, final RetryState.Const newState) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT COUNT(*) FROM Job ");
    // The type filter sits in the ON clause rather than in WHERE, so a job with no retry row of
    // this type still joins, with NULL retry columns. The IS NULL test below then counts it.
    _stringBuilder.append("LEFT OUTER JOIN RetryEntity ON RetryEntity.objectId == Job.localId AND RetryEntity.type == ");
    _stringBuilder.append("?");
    _stringBuilder.append(" ");
    _stringBuilder.append("WHERE Job.status NOT IN (");
    final int _inputSize = cancelledStatusesIds.size();
    // One comma-separated placeholder per status. An empty list leaves "NOT IN ()", which SQLite
    // accepts and treats as true for every row.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ");
    _stringBuilder.append("AND ");
    // Half-open day range: startDay on the start day counts, on the end day does not. date()
    // returns NULL for text it cannot parse, and for a null bound argument, so such rows are never
    // counted.
    _stringBuilder.append(" (date(Job.startDay) >= date(");
    _stringBuilder.append("?");
    _stringBuilder.append(") AND date(Job.startDay) < date(");
    _stringBuilder.append("?");
    _stringBuilder.append(")) ");
    // RetryEntity.state is NULL both when no retry row of this type matched and when a matched row
    // has no state. Either way the job is counted.
    _stringBuilder.append("AND (RetryEntity.state IS NULL OR RetryEntity.state = ");
    _stringBuilder.append("?");
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One argument for the retry type, one per status, then start, end and state. With 3 statuses
    // that is 7: type at 1, statuses at 2 to 4, start at 5, end at 6, state at 7.
    final int _argCount = 1 + _inputSize + 1 + 1 + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // The retry type and the new state both go through RetryEntityConverter.toInt, so the stored
    // integers must match what that converter writes.
    _statement.bindLong(_argIndex, __retryEntityConverter.toInt(type));
    _argIndex = 2;
    for (Integer _item : cancelledStatusesIds) {
      // A null status is bound as SQL NULL. In NOT IN that makes the test NULL for every
      // non-matching status, so no job passes and the count is 0.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // The start date follows the type and every status. With 3 statuses it sits at 1 + 3 + 1 = 5,
    // and the later indexes each add one.
    _argIndex = 1 + _inputSize + 1;
    if (startTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, startTime);
    }
    _argIndex = 1 + _inputSize + 1 + 1;
    if (endTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, endTime);
    }
    _argIndex = 1 + _inputSize + 1 + 1 + 1;
    _statement.bindLong(_argIndex, __retryEntityConverter.toInt(newState));
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) yields one row; 0 is returned if the cursor is unexpectedly empty.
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

  @Override
  public int countCompletedInsidePeriodWithoutRetryErrors(final String startTime,
      final String endTime, final List<Integer> completedStatusesIds, final RetryEntity.Type type,
      final RetryState.Const newState) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT COUNT(*) FROM Job ");
    _stringBuilder.append("LEFT OUTER JOIN RetryEntity ON RetryEntity.objectId == Job.localId AND RetryEntity.type == ");
    _stringBuilder.append("?");
    _stringBuilder.append(" ");
    _stringBuilder.append("WHERE Job.status IN (");
    final int _inputSize = completedStatusesIds.size();
    // Unlike the cancelled count, this is IN. An empty list leaves "IN ()", which matches no row
    // and gives 0, and a null element never matches.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ");
    _stringBuilder.append("AND (date(Job.startDay) >= date(");
    _stringBuilder.append("?");
    _stringBuilder.append(") AND date(Job.startDay) < date(");
    _stringBuilder.append("?");
    _stringBuilder.append(")) ");
    _stringBuilder.append("AND (RetryEntity.state IS NULL OR RetryEntity.state = ");
    _stringBuilder.append("?");
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 1 + _inputSize + 1 + 1 + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, __retryEntityConverter.toInt(type));
    _argIndex = 2;
    for (Integer _item : completedStatusesIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    _argIndex = 1 + _inputSize + 1;
    if (startTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, startTime);
    }
    _argIndex = 1 + _inputSize + 1 + 1;
    if (endTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, endTime);
    }
    _argIndex = 1 + _inputSize + 1 + 1 + 1;
    _statement.bindLong(_argIndex, __retryEntityConverter.toInt(newState));
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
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

}
