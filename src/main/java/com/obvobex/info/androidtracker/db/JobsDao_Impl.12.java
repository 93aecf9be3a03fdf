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

/**
   * Room Jobs DAO Implementation
   */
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

    /**
     * Returns jobs whose objective or description matches the query as a LIKE pattern. The query
     * is bound as given, so the caller supplies any wildcards; "%pump%" finds "Fix pump", while
     * "pump" alone matches only a whole value equal to it. A null query binds NULL to both LIKE
     * operands, which no row satisfies, so the result is an empty list.
     */
    @Override
    public List<JobEntity> fetchJobsByNameOrDescription(final RetryEntity.Type retryEntityType,
        final String query) {
      // The LEFT OUTER JOIN keeps jobs that have no matching RetryEntity row, so the type filter
      // never removes a job. Only Job.* is selected, so joined columns are never read. A job with
      // two RetryEntity rows of the bound type and the same objectId comes back twice.
      final String _sql = "SELECT Job.* FROM Job LEFT OUTER JOIN RetryEntity ON RetryEntity.objectId == Job.localId AND RetryEntity.type == ? WHERE objective LIKE ? OR description LIKE ?";
      // The argument count of 3 must equal the number of '?' in the SQL. The statement comes from
      // a shared pool and is handed back in the finally block.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
      int _argIndex = 1;
      // The enum is stored as an integer, so it is bound through the converter's int form to match
      // the type column.
      _statement.bindLong(_argIndex, __retryEntityConverter.toInt(retryEntityType));
      _argIndex = 2;
      // The same query string fills both LIKE placeholders, 2 and 3, so the two bindings must stay
      // identical.
      if (query == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, query);
      }
      _argIndex = 3;
      if (query == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, query);
      }
      // Fails fast if this blocking query runs inside a suspending transaction on this thread,
      // instead of risking a deadlock.
      __db.assertNotSuspendingTransaction();
      // false means the cursor is not copied into memory first, and null means no cancellation
      // signal is used.
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // Column positions are resolved once, before the loop. A missing column throws here rather
        // than yielding wrong data per row.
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
        // Presizing from getCount avoids growing the list while rows are added. An empty result
        // yields an empty list, never null.
        final List<JobEntity> _result = new ArrayList<JobEntity>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final JobEntity _item;
          final long _tmpLocalId;
          // localId, clientId, createdBy, status, trackerEventId and updatesPending are read with
          // no isNull check. These columns are expected never to hold NULL.
          _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
          final Long _tmpId;
          if (_cursor.isNull(_cursorIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _cursor.getLong(_cursorIndexOfId);
          }
          final long _tmpClientId;
          _tmpClientId = _cursor.getLong(_cursorIndexOfClientId);
          // Timestamps are stored as longs and turned into LocalDateTime by the converter. A NULL
          // column passes null to the converter.
          final Long _tmp;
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
          // startDay is stored as text, unlike the date-time columns, which are stored as longs.
          final String _tmp_1;
          if (_cursor.isNull(_cursorIndexOfStartDay)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getString(_cursorIndexOfStartDay);
          }
          final LocalDate _tmpStartDay;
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
          final String _tmp_4;
          if (_cursor.isNull(_cursorIndexOfFormIds)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _cursor.getString(_cursorIndexOfFormIds);
          }
          // formIds, latestLocation, calendarEventComposedId, customFields and
          // recurrenceExceptions are serialized into single text columns. The matching converter
          // rebuilds each one, and null is passed through to it.
          final ArrayList<Long> _tmpFormIds;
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
          // The boolean is stored as an integer, and any nonzero value reads as true. A NULL cell
          // reads as 0 and so as false.
          _tmp_8 = _cursor.getInt(_cursorIndexOfPendingUpdate);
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
          _tmpCalendarEventComposedId = __calendarEventComposedIdConverter.stringToCalendarEventComposedId(_tmp_9);
          final int _tmpUpdatesPending;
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
          _tmpCustomFields = __stringToAnyMapConverter.fromString(_tmp_10);
          final Recurrence _tmpRecurrence;
          // The embedded Recurrence is null only when all four of its columns are NULL. If any one
          // is set, an object is built and the missing parts are passed as null.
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
            _tmpEndDate = __localDateTimeConverter.toLocalDate(_tmp_11);
            final String _tmp_12;
            if (_cursor.isNull(_cursorIndexOfRecurrenceExceptions)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfRecurrenceExceptions);
            }
            final List<Long> _tmpExceptions;
            _tmpExceptions = __nullableLongListConverters.stringToLongList(_tmp_12);
            _tmpRecurrence = new Recurrence(_tmpFrequency,_tmpInterval,_tmpEndDate,_tmpExceptions);
          }
          // Arguments follow the JobEntity constructor order, not the column read order. The
          // recurrence goes before updatesPending, so any reordering here must follow the
          // constructor signature.
          _item = new JobEntity(_tmpLocalId,_tmpId,_tmpClientId,_tmpCreationDateTime,_tmpObjective,_tmpDescription,_tmpCreatedBy,_tmpStatus,_tmpAssignedUserId,_tmpStartDay,_tmpStartDateTime,_tmpEndDateTime,_tmpPoiId,_tmpLocalPoiId,_tmpAddress,_tmpContactName,_tmpContactEmail,_tmpPhoneNumber,_tmpFormIds,_tmpClosedDateTime,_tmpLastStatusChangeDate,_tmpLatestLocation,_tmpPendingUpdate,_tmpTrackerEventId,_tmpCalendarEventComposedId,_tmpRecurrence,_tmpUpdatesPending,_tmpJobTypeId,_tmpCustomFields);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing the cursor and releasing the statement in finally returns the pooled statement
        // even when a converter or constructor throws partway through.
        _cursor.close();
        _statement.release();
      }
    }
  }
