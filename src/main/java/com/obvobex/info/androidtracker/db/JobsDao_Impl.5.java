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
 * Room implementation of JobsDao. Each converter is created once per DAO instance and reused for
 * every row, so converters must not hold per-row state.
 */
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
   * Returns every job linked to a calendar event, fully mapped to JobEntity. An empty table or no
   * matching rows yields an empty list, never null.
   */
  @Override
  public List<JobEntity> getAllWithCalendarId() {
    final String _sql = "SELECT * FROM job WHERE calendarEventComposedId IS NOT NULL";
    // The query has no placeholders, so zero bind arguments are acquired. The statement comes from
    // a shared pool and must be released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This is a blocking read, so it must not run on a thread that holds a suspending (coroutine)
    // transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // SELECT * is resolved by column name, so column order does not matter. A missing column
      // throws here, before any row is read.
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
      // Sized from the row count so the list does not grow while filling.
      final List<JobEntity> _result = new ArrayList<JobEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final long _tmpLocalId;
        // localId, clientId, createdBy, status, trackerEventId and updatesPending are read without
        // a null check because they map to primitive fields. A NULL in one of them would not
        // surface as null.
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
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreationDateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreationDateTime);
        }
        // A NULL timestamp is passed on as null, and the converter decides what that becomes. The
        // same pattern repeats for every date column below.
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
        // formIds is stored as a single string and expanded into a list by the converter. A NULL
        // column is handed to it as null.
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
        // The boolean is stored as an integer. Any nonzero value reads as true, for example 1 or
        // -1.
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
        // The WHERE clause excludes rows where this column is NULL, so in this query the converter
        // always receives a string.
        _tmpCalendarEventComposedId = __calendarEventComposedIdConverter.stringToCalendarEventComposedId(_tmp_9);
        final int _tmpUpdatesPending;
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
        // The four recurrence columns form one embedded Recurrence. It is null only when all four
        // are NULL. If even one is set, for example only recurrenceInterval = 2, a Recurrence is
        // still built with the other three fields null.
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
          final Long _tmp_11;
          if (_cursor.isNull(_cursorIndexOfRecurrenceEndDate)) {
            _tmp_11 = null;
          } else {
            _tmp_11 = _cursor.getLong(_cursorIndexOfRecurrenceEndDate);
          }
          // The recurrence end date uses the same timestamp converter as the job's own date
          // columns, so both must share one storage format.
          _tmpEndDate = __localDateTimeConverter.toLocalDate(_tmp_11);
          final List<Long> _tmpExceptions;
          final String _tmp_12;
          if (_cursor.isNull(_cursorIndexOfRecurrenceExceptions)) {
            _tmp_12 = null;
          } else {
            _tmp_12 = _cursor.getString(_cursorIndexOfRecurrenceExceptions);
          }
          // The exception list is stored as a string. A NULL column is handed to the converter as
          // null rather than skipped.
          _tmpExceptions = __nullableLongListConverters.stringToLongList(_tmp_12);
          _tmpRecurrence = new Recurrence(_tmpFrequency,_tmpInterval,_tmpEndDate,_tmpExceptions);
        } else {
          _tmpRecurrence = null;
        }
        // Arguments follow the JobEntity constructor, not the column order. Recurrence comes
        // before updatesPending and jobTypeId. Reordering either side without the other silently
        // swaps values of the same type.
        _result.add(new JobEntity(_tmpLocalId,_tmpId,_tmpClientId,_tmpCreationDateTime,_tmpObjective,_tmpDescription,_tmpCreatedBy,_tmpStatus,_tmpAssignedUserId,_tmpStartDay,_tmpStartDateTime,_tmpEndDateTime,_tmpPoiId,_tmpLocalPoiId,_tmpAddress,_tmpContactName,_tmpContactEmail,_tmpPhoneNumber,_tmpFormIds,_tmpClosedDateTime,_tmpLastStatusChangeDate,_tmpLatestLocation,_tmpPendingUpdate,_tmpTrackerEventId,_tmpCalendarEventComposedId,_tmpRecurrence,_tmpUpdatesPending,_tmpJobTypeId,_tmpCustomFields));
      }
      return _result;
    } finally {
      // The cursor is closed and the statement returned to the pool even when a column lookup or a
      // converter throws.
      _cursor.close();
      _statement.release();
    }
  }
}
