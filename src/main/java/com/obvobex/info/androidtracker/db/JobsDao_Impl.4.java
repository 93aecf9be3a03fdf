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

@SuppressWarnings("unchecked")
public final class JobsDao_Impl implements JobsDao {
  private final RoomDatabase __db;

  /**
   * One converter instance per DAO is reused for every row and every call.
   */
  private final LocalDateTimeConverter __localDateTimeConverter = new LocalDateTimeConverter();

  private final LocalDateConverter __localDateConverter = new LocalDateConverter();

  private final FormIdsConverter __formIdsConverter = new FormIdsConverter();

  private final JobLatestLocationConverter __jobLatestLocationConverter = new JobLatestLocationConverter();

  private final CalendarEventComposedIdConverter __calendarEventComposedIdConverter = new CalendarEventComposedIdConverter();

  private final StringToAnyMapConverter __stringToAnyMapConverter = new StringToAnyMapConverter();

  private final NullableLongListConverters __nullableLongListConverters = new NullableLongListConverters();

  @Override
  public List<JobEntity> getAllOpenAndWithStartDateAndTime() {
    // A row qualifies only if its status matches the id of a JobStatus row whose workflowRole is 0
    // and its startDateTime is set; rows with a null start time never reach the loop.
    final String _sql = "SELECT * FROM job WHERE status IN (SELECT id FROM JobStatus WHERE workflowRole = 0) AND startDateTime IS NOT NULL";
    // No bind arguments are needed because the query takes no parameters.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room throws here if the call runs inside a suspending transaction, because this query blocks
    // the calling thread.
    __db.assertNotSuspendingTransaction();
    // The cursor is not copied and no cancellation signal is passed, so the query runs once on the
    // calling thread.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once, before the loop. A column missing from the job table
      // makes the whole call throw instead of returning partial rows.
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
      // getCount only sizes the list. An empty result returns an empty list, never null.
      final List<JobEntity> _result = new ArrayList<JobEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final JobEntity _item;
        final long _tmpLocalId;
        // Columns read as primitives (localId, clientId, createdBy, status, trackerEventId) skip
        // the null check, so the entity treats them as always present.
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
        final LocalDateTime _tmpCreationDateTime;
        // The nullable Long is passed through unchanged, so a null column reaches the converter as
        // null rather than as 0.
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
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfStartDay)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfStartDay);
        }
        final LocalDate _tmpStartDay;
        // startDay is stored as text and decoded by the date converter, while the date-time
        // columns are stored as longs.
        _tmpStartDay = __localDateConverter.toLocalDate(_tmp_1);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfStartDateTime)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfStartDateTime);
        }
        final LocalDateTime _tmpStartDateTime;
        _tmpStartDateTime = __localDateTimeConverter.toLocalDate(_tmp_2);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfEndDateTime)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfEndDateTime);
        }
        final LocalDateTime _tmpEndDateTime;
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
        // Form ids, latest location, calendar id, custom fields and exceptions are all stored as
        // text and expanded by their converters. A null column is passed as null.
        _tmpFormIds = __formIdsConverter.stringToFormIdsArray(_tmp_4);
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfClosedDateTime)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfClosedDateTime);
        }
        final LocalDateTime _tmpClosedDateTime;
        _tmpClosedDateTime = __localDateTimeConverter.toLocalDate(_tmp_5);
        final Long _tmp_6;
        if (_cursor.isNull(_cursorIndexOfLastStatusChangeDate)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getLong(_cursorIndexOfLastStatusChangeDate);
        }
        final LocalDateTime _tmpLastStatusChangeDate;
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
        // pendingUpdate is stored as an integer, and any non-zero value counts as true: 0 gives
        // false, while 1 or 2 both give true.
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
        // updatesPending is kept as a plain int count, unlike pendingUpdate above, which collapses
        // to a boolean.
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
        // The embedded recurrence is absent only when all of its columns are null
        final Recurrence _tmpRecurrence;
        // Any one non-null column is enough to build a Recurrence, so its remaining fields can
        // each be null; for example, frequency 1 with the other three null gives Recurrence(1,
        // null, null, null).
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
          final Long _tmp_11;
          if (_cursor.isNull(_cursorIndexOfRecurrenceEndDate)) {
            _tmp_11 = null;
          } else {
            _tmp_11 = _cursor.getLong(_cursorIndexOfRecurrenceEndDate);
          }
          final LocalDateTime _tmpEndDate;
          // The recurrence end date is decoded with the same converter as the job's own date-time
          // columns.
          _tmpEndDate = __localDateTimeConverter.toLocalDate(_tmp_11);
          final List<Long> _tmpExceptions;
          final String _tmp_12;
          if (_cursor.isNull(_cursorIndexOfRecurrenceExceptions)) {
            _tmp_12 = null;
          } else {
            _tmp_12 = _cursor.getString(_cursorIndexOfRecurrenceExceptions);
          }
          _tmpExceptions = __nullableLongListConverters.stringToLongList(_tmp_12);
          _tmpRecurrence = new Recurrence(_tmpFrequency,_tmpInterval,_tmpEndDate,_tmpExceptions);
        }
        // Arguments must follow the JobEntity constructor order, which differs from the column
        // order: the recurrence goes before updatesPending, not after the four recurrence columns.
        _item = new JobEntity(_tmpLocalId,_tmpId,_tmpClientId,_tmpCreationDateTime,_tmpObjective,_tmpDescription,_tmpCreatedBy,_tmpStatus,_tmpAssignedUserId,_tmpStartDay,_tmpStartDateTime,_tmpEndDateTime,_tmpPoiId,_tmpLocalPoiId,_tmpAddress,_tmpContactName,_tmpContactEmail,_tmpPhoneNumber,_tmpFormIds,_tmpClosedDateTime,_tmpLastStatusChangeDate,_tmpLatestLocation,_tmpPendingUpdate,_tmpTrackerEventId,_tmpCalendarEventComposedId,_tmpRecurrence,_tmpUpdatesPending,_tmpJobTypeId,_tmpCustomFields);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
