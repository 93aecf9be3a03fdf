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

/**
 * Maps rows of the job table to JobEntity. Each stored string or epoch long is turned into its
 * model type by one of the converter fields, and the same converter instances are reused for every
 * row.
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

  private final RoomDatabase __db;

  /**
   * Loads all jobs whose status has workflow role 1 or 2 (completed or cancelled).
   */
  @Override
  public List<JobEntity> getAllCompletedOrCancelledBlocking() {
    // A status id with no row in JobStatus can match neither role, so those jobs are left out.
    // Because of the subquery, the result follows the JobStatus table as it is at query time.
    final String _sql = "SELECT * FROM job WHERE status IN (SELECT id FROM JobStatus WHERE workflowRole = 1 OR workflowRole = 2)";
    // The query has no bind arguments, hence 0. The statement is taken from a pool and must be
    // released once the query is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room throws here if this blocking query runs inside a transaction that a coroutine holds,
    // instead of running the query. Callers must stay off such transactions.
    __db.assertNotSuspendingTransaction();
    // false means the cursor is used as it is and is not copied into memory first. null means the
    // query has no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every column index is looked up once by name, before the row loop. A renamed or dropped
      // column throws IllegalArgumentException here, even when there are no rows.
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
      final int _cursorIndexOfStartDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "startDateTime");
      final int _cursorIndexOfEndDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "endDateTime");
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
      // The list is sized to the row count up front. A query with no rows returns an empty list,
      // never null.
      final List<JobEntity> _result = new ArrayList<JobEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final JobEntity _item;
        final long _tmpLocalId;
        // Non-nullable columns are read with no NULL check. A NULL stored in localId, clientId,
        // createdBy, status, trackerEventId or updatesPending would be read as 0.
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
        // The NULL check must come before getLong, which would give 0 for NULL. The converter then
        // sees null, not a 0 timestamp.
        if (_cursor.isNull(_cursorIndexOfCreationDateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreationDateTime);
        }
        final LocalDateTime _tmpCreationDateTime;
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
        _tmpStartDay = __localDateConverter.toLocalDate(_tmp_1);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfStartDatetime)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfStartDatetime);
        }
        final LocalDateTime _tmpStartDateTime;
        _tmpStartDateTime = __localDateTimeConverter.toLocalDate(_tmp_2);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfEndDatetime)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfEndDatetime);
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
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfFormIds)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfFormIds);
        }
        final ArrayList<Long> _tmpFormIds;
        // All form ids share one string column, and the converter parses them into a list. A NULL
        // column reaches the converter as null, so what comes back for it depends on the
        // converter.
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
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfLatestLocation)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfLatestLocation);
        }
        final LatestLocation _tmpLatestLocation;
        _tmpLatestLocation = __jobLatestLocationConverter.stringToLatestLocation(_tmp_7);
        final boolean _tmpPendingUpdate;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfPendingUpdate);
        // The boolean is stored as an integer, and any non-zero value counts as true. So 2 becomes
        // true and 0 becomes false.
        _tmpPendingUpdate = _tmp_8 != 0;
        final long _tmpTrackerEventId;
        _tmpTrackerEventId = _cursor.getLong(_cursorIndexOfTrackerEventId);
        final String _tmp_9;
        if (_cursor.isNull(_cursorIndexOfCalendarEventComposedId)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getString(_cursorIndexOfCalendarEventComposedId);
        }
        final CalendarEventComposedId _tmpCalendarEventComposedId;
        // The composed id is stored as a single string, and the converter turns it back into the
        // model object. A NULL column is passed in as null.
        _tmpCalendarEventComposedId = __calendarEventComposedIdConverter.stringToCalendarEventComposedId(_tmp_9);
        final int _tmpUpdatesPending;
        // updatesPending is kept as a plain int count and is not narrowed to a boolean the way
        // pendingUpdate is.
        _tmpUpdatesPending = _cursor.getInt(_cursorIndexOfUpdatesPending);
        final Long _tmpJobTypeId;
        if (_cursor.isNull(_cursorIndexOfJobTypeId)) {
          _tmpJobTypeId = null;
        } else {
          _tmpJobTypeId = _cursor.getLong(_cursorIndexOfJobTypeId);
        }
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfCustomFields)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfCustomFields);
        }
        final Map<String, Object> _tmpCustomFields;
        // Custom fields are stored as one string and come back as a map with untyped values.
        // Readers must cast each value themselves.
        _tmpCustomFields = __stringToAnyMapConverter.fromString(_tmp_10);
        final Recurrence _tmpRecurrence;
        // The embedded recurrence is null only when all of its columns are null
        final boolean _tmp_12;
        _tmp_12 = _cursor.isNull(_cursorIndexOfRecurrenceFrequency) && _cursor.isNull(_cursorIndexOfRecurrenceInterval) && _cursor.isNull(_cursorIndexOfRecurrenceEndDate) && _cursor.isNull(_cursorIndexOfRecurrenceExceptions);
        if (_tmp_12) {
          _tmpRecurrence = null;
        } else {
          // Once any one recurrence column is set, the others still come through as null. For
          // example, a row with only recurrenceInterval = 3 yields Recurrence(null, 3, null,
          // null).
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
          final Long _tmp_11;
          if (_cursor.isNull(_cursorIndexOfRecurrenceEndDate)) {
            _tmp_11 = null;
          } else {
            _tmp_11 = _cursor.getLong(_cursorIndexOfRecurrenceEndDate);
          }
          _tmpEndDate = __localDateTimeConverter.toLocalDate(_tmp_11);
          final List<Long> _tmpExceptions;
          final String _tmp_13;
          if (_cursor.isNull(_cursorIndexOfRecurrenceExceptions)) {
            _tmp_13 = null;
          } else {
            _tmp_13 = _cursor.getString(_cursorIndexOfRecurrenceExceptions);
          }
          // Exception entries are stored as one string column and parsed into a list of Long
          // values. A NULL column is passed to the converter as null.
          _tmpExceptions = __nullableLongListConverters.stringToLongList(_tmp_13);
          _tmpRecurrence = new Recurrence(_tmpFrequency,_tmpInterval,_tmpEndDate,_tmpExceptions);
        }
        // The argument order must match the JobEntity constructor, not the column order.
        // Recurrence goes between calendarEventComposedId and updatesPending, although its columns
        // are read last.
        _item = new JobEntity(_tmpLocalId,_tmpId,_tmpClientId,_tmpCreationDateTime,_tmpObjective,_tmpDescription,_tmpCreatedBy,_tmpStatus,_tmpAssignedUserId,_tmpStartDay,_tmpStartDateTime,_tmpEndDateTime,_tmpPoiId,_tmpLocalPoiId,_tmpAddress,_tmpContactName,_tmpContactEmail,_tmpPhoneNumber,_tmpFormIds,_tmpClosedDateTime,_tmpLastStatusChangeDate,_tmpLatestLocation,_tmpPendingUpdate,_tmpTrackerEventId,_tmpCalendarEventComposedId,_tmpRecurrence,_tmpUpdatesPending,_tmpJobTypeId,_tmpCustomFields);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both calls sit in finally, so a converter that throws partway through a row still closes
      // the cursor and returns the statement to the pool.
      _cursor.close();
      _statement.release();
    }
  }
}
