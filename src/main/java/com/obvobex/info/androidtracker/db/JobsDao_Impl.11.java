package com.obvobex.info.androidtracker.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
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
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Room-backed JobsDao. Each query maps Job rows to JobEntity, with the column conversions done by
 * the converters below.
 */
@SuppressWarnings({"unchecked", "deprecation"})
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
  public Flow<List<JobEntity>> getWithoutDateAndWithoutRetryErrors(final RetryEntity.Type type,
      final RetryState.Const newState) {
    // The type filter sits in the ON clause, not in WHERE, so a job with no retry row of this type
    // still appears, with NULL retry columns. Moving it to WHERE would drop every job that has
    // never been retried. Only jobs with a NULL startDay are returned, and only if their retry row
    // of this type is missing or in the given state.
    final String _sql = "SELECT Job.* FROM Job LEFT OUTER JOIN RetryEntity ON RetryEntity.objectId == Job.localId AND RetryEntity.type == ? WHERE Job.startDay IS NULL AND (RetryEntity.state IS NULL OR RetryEntity.state = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Both enums are stored as ints through RetryEntityConverter. The bind order must match the
    // "?" order in the SQL.
    _statement.bindLong(_argIndex, __retryEntityConverter.toInt(type));
    _argIndex = 2;
    _statement.bindLong(_argIndex, __retryEntityConverter.toInt(newState));
    // The table names tell Room which writes re-trigger the flow. A query that reads another table
    // needs that table listed here too. false means the query does not run inside a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"Job","RetryEntity"}, new Callable<List<JobEntity>>() {
      @Override
      public List<JobEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // These throw if Job.* lacks any named column, so the Job table schema and this list
          // must agree.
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
          // Sized to the row count, so adding rows never regrows the list.
          final List<JobEntity> _result = new ArrayList<JobEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final JobEntity _item;
            final long _tmpLocalId;
            // localId, clientId, createdBy, status, pendingUpdate, trackerEventId and
            // updatesPending are read as primitives, with no null check.
            _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final long _tmpClientId;
            _tmpClientId = _cursor.getLong(_cursorIndexOfClientId);
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfCreationDateTime)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreationDateTime);
            }
            final LocalDateTime _tmpCreationDateTime = __localDateTimeConverter.toLocalDate(_tmp);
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
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfStartDay)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfStartDay);
            }
            // startDay is stored as text. The date-time columns are stored as longs and go through
            // LocalDateTimeConverter.
            final LocalDate _tmpStartDay = __localDateConverter.toLocalDate(_tmp_1);
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfStartDateTime)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfStartDateTime);
            }
            final LocalDateTime _tmpStartDateTime = __localDateTimeConverter.toLocalDate(_tmp_2);
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfEndDateTime)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfEndDateTime);
            }
            final LocalDateTime _tmpEndDateTime = __localDateTimeConverter.toLocalDate(_tmp_3);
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
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfFormIds)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfFormIds);
            }
            // formIds, latestLocation, calendarEventComposedId and customFields are stored as
            // strings and turned back into objects by their converters. A NULL column still passes
            // through the converter as null.
            final ArrayList<Long> _tmpFormIds = __formIdsConverter.stringToFormIdsArray(_tmp_4);
            final Long _tmp_5;
            if (_cursor.isNull(_cursorIndexOfClosedDateTime)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getLong(_cursorIndexOfClosedDateTime);
            }
            final LocalDateTime _tmpClosedDateTime = __localDateTimeConverter.toLocalDate(_tmp_5);
            final Long _tmp_6;
            if (_cursor.isNull(_cursorIndexOfLastStatusChangeDate)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getLong(_cursorIndexOfLastStatusChangeDate);
            }
            final LocalDateTime _tmpLastStatusChangeDate = __localDateTimeConverter.toLocalDate(_tmp_6);
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfLatestLocation)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfLatestLocation);
            }
            final LatestLocation _tmpLatestLocation = __jobLatestLocationConverter.stringToLatestLocation(_tmp_7);
            final boolean _tmpPendingUpdate;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfPendingUpdate);
            // Booleans are stored as integers, and any non-zero value reads as true.
            _tmpPendingUpdate = _tmp_8 != 0;
            final long _tmpTrackerEventId;
            _tmpTrackerEventId = _cursor.getLong(_cursorIndexOfTrackerEventId);
            final String _tmpCalendarEventComposedId;
            if (_cursor.isNull(_cursorIndexOfCalendarEventComposedId)) {
              _tmpCalendarEventComposedId = null;
            } else {
              _tmpCalendarEventComposedId = _cursor.getString(_cursorIndexOfCalendarEventComposedId);
            }
            final CalendarEventComposedId _tmpCalendarEventComposedId_1 = __calendarEventComposedIdConverter.stringToCalendarEventComposedId(_tmpCalendarEventComposedId);
            final int _tmpUpdatesPending;
            _tmpUpdatesPending = _cursor.getInt(_cursorIndexOfUpdatesPending);
            final Long _tmpJobTypeId;
            if (_cursor.isNull(_cursorIndexOfJobTypeId)) {
              _tmpJobTypeId = null;
            } else {
              _tmpJobTypeId = _cursor.getLong(_cursorIndexOfJobTypeId);
            }
            final String _tmp_9;
            if (_cursor.isNull(_cursorIndexOfCustomFields)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getString(_cursorIndexOfCustomFields);
            }
            final Map<String, Object> _tmpCustomFields = __stringToAnyMapConverter.fromString(_tmp_9);
            final Recurrence _tmpRecurrence;
            // The recurrence columns map to one nullable Recurrence. It is null only when all four
            // columns are NULL. If any one of them is set, a Recurrence is built and the other
            // fields stay null inside it.
            if (_cursor.isNull(_cursorIndexOfRecurrenceFrequency) && _cursor.isNull(_cursorIndexOfRecurrenceInterval) && _cursor.isNull(_cursorIndexOfRecurrenceEndDate) && _cursor.isNull(_cursorIndexOfRecurrenceExceptions)) {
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
              final Long _tmp_10;
              if (_cursor.isNull(_cursorIndexOfRecurrenceEndDate)) {
                _tmp_10 = null;
              } else {
                _tmp_10 = _cursor.getLong(_cursorIndexOfRecurrenceEndDate);
              }
              final LocalDateTime _tmpEndDate = __localDateTimeConverter.toLocalDate(_tmp_10);
              final String _tmp_11;
              if (_cursor.isNull(_cursorIndexOfRecurrenceExceptions)) {
                _tmp_11 = null;
              } else {
                _tmp_11 = _cursor.getString(_cursorIndexOfRecurrenceExceptions);
              }
              final List<Long> _tmpExceptions = __nullableLongListConverters.stringToLongList(_tmp_11);
              _tmpRecurrence = new Recurrence(_tmpFrequency,_tmpInterval,_tmpEndDate,_tmpExceptions);
            }
            // Arguments follow the JobEntity constructor order, not the column order. Recurrence
            // comes before updatesPending, so the two lists must change together.
            _item = new JobEntity(_tmpLocalId,_tmpId,_tmpClientId,_tmpCreationDateTime,_tmpObjective,_tmpDescription,_tmpCreatedBy,_tmpStatus,_tmpAssignedUserId,_tmpStartDay,_tmpStartDateTime,_tmpEndDateTime,_tmpPoiId,_tmpLocalPoiId,_tmpAddress,_tmpContactName,_tmpContactEmail,_tmpPhoneNumber,_tmpFormIds,_tmpClosedDateTime,_tmpLastStatusChangeDate,_tmpLatestLocation,_tmpPendingUpdate,_tmpTrackerEventId,_tmpCalendarEventComposedId_1,_tmpRecurrence,_tmpUpdatesPending,_tmpJobTypeId,_tmpCustomFields);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is released only when this callable is finalized, not after each run. The
      // flow re-runs call() on every change to Job or RetryEntity, so the bound arguments must
      // stay valid until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<Integer> countWithoutDateAndWithoutRetryErrors(final RetryEntity.Type type,
      final RetryState.Const newState) {
    final String _sql = "SELECT COUNT(*) FROM Job LEFT OUTER JOIN RetryEntity ON RetryEntity.objectId == Job.localId AND RetryEntity.type == ? WHERE Job.startDay IS NULL AND (RetryEntity.state IS NULL OR RetryEntity.state = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, __retryEntityConverter.toInt(type));
    _argIndex = 2;
    _statement.bindLong(_argIndex, __retryEntityConverter.toInt(newState));
    // This uses the same query and arguments as getWithoutDateAndWithoutRetryErrors, but returns
    // only the row count. The LiveData re-queries whenever Job or RetryEntity changes.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Job","RetryEntity"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) always yields one non-null row. The null branches only apply if no row comes
          // back, in which case the LiveData value is null rather than 0.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public int countSame(final String objective, final int status, final String startDay,
      final long startTime, final long excludeLocalId) {
    // A NULL objective or startDay makes its "= ?" test unknown, so the count is 0. For jobs
    // without a day, use countSameWithoutDate. startDay is compared as text, so it must be in the
    // same format LocalDateConverter writes. startTime must equal the stored startDateTime number
    // exactly. NOCASE folds only ASCII letters.
    final String _sql = "SELECT COUNT(*) FROM Job WHERE (objective = ? COLLATE NOCASE) AND status = ? AND startDay = ? AND startDateTime = ? AND localId != ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (objective == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, objective);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, status);
    _argIndex = 3;
    if (startDay == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, startDay);
    }
    _argIndex = 4;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 5;
    // The job being checked is left out of the count. An id not in the table counts every match.
    _statement.bindLong(_argIndex, excludeLocalId);
    // Room rejects this blocking query while a suspending transaction is active.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // The zero branch only guards a cursor with no row.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // A one-shot query, so the statement goes back to Room's pool right after use. It must not
      // be touched afterwards.
      _statement.release();
    }
  }

  @Override
  public int countSameWithoutTime(final String objective, final int status, final String startDay,
      final long excludeLocalId) {
    // This matches jobs that have a day but no start time.
    final String _sql = "SELECT COUNT(*) FROM Job WHERE (objective = ? COLLATE NOCASE) AND status = ? AND startDay = ? AND startDateTime IS NULL AND localId != ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (objective == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, objective);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, status);
    _argIndex = 3;
    if (startDay == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, startDay);
    }
    _argIndex = 4;
    _statement.bindLong(_argIndex, excludeLocalId);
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

  @Override
  public int countSameWithoutDate(final String objective, final int status, final long excludeLocalId) {
    // This matches jobs with no day at all, whatever their start time.
    final String _sql = "SELECT COUNT(*) FROM Job WHERE (objective = ? COLLATE NOCASE) AND status = ? AND startDay IS NULL AND localId != ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (objective == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, objective);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, status);
    _argIndex = 3;
    _statement.bindLong(_argIndex, excludeLocalId);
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
