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
 * Room's implementation of JobsDao. It reads rows of the job table into JobEntity, turning stored
 * columns into model types through the converter fields below.
 */
public final class JobsDao_Impl implements JobsDao {
  /**
   * Each converter is created once per DAO instance and shared by both query methods.
   */
  private final LocalDateTimeConverter __localDateTimeConverter = new LocalDateTimeConverter();

  private final LocalDateConverter __localDateConverter = new LocalDateConverter();

  private final FormIdsConverter __formIdsConverter = new FormIdsConverter();

  private final JobLatestLocationConverter __jobLatestLocationConverter = new JobLatestLocationConverter();

  private final CalendarEventComposedIdConverter __calendarEventComposedIdConverter = new CalendarEventComposedIdConverter();

  private final StringToAnyMapConverter __stringToAnyMapConverter = new StringToAnyMapConverter();

  private final NullableLongListConverters __nullableLongListConverters = new NullableLongListConverters();

  /**
   * All queries run against this database. The methods here only read from it.
   */
  private final RoomDatabase __db;

  /**
   * Returns the job with the given local key, or null if none exists.
   */
  @Override
  public JobEntity getJobByLocalId(final long localId) {
    // The lookup is by localId. The method returns null when no row matches.
    final String _sql = "SELECT * FROM job WHERE localId = ?";
    // The statement is taken from Room's shared pool and sized for exactly one bound argument. It
    // must be handed back with release once the cursor is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // SQLite bind positions start at 1, not 0.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, localId);
    // This is a blocking query. Room throws here if the calling thread is inside a suspending
    // transaction, rather than risk running outside that transaction.
    __db.assertNotSuspendingTransaction();
    // The cursor is read directly rather than copied into memory first, and no cancellation signal
    // is passed. The query cannot be cancelled once started.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the row is read. With SELECT *, the
      // table's column order does not matter, but a renamed or dropped column makes
      // getColumnIndexOrThrow throw before any data is read.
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
      final JobEntity _result;
      // Only the first row is mapped. An empty result gives null rather than an exception.
      if (_cursor.moveToFirst()) {
        final long _tmpLocalId;
        // localId, clientId, createdBy, status, trackerEventId and updatesPending are read without
        // a NULL check. The mapping therefore relies on these columns never being NULL.
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        final Long _tmpId;
        // Nullable numeric columns must be checked with isNull first. A plain getLong cannot
        // express NULL, so without the check a missing id would turn into a number.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final long _tmpClientId;
        _tmpClientId = _cursor.getLong(_cursorIndexOfClientId);
        // Date-time columns are stored as longs and go through the converter as a boxed Long. This
        // keeps NULL as null rather than 0, which would become a real date.
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreationDateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreationDateTime);
        }
        final LocalDateTime _tmpCreationDateTime;
        // On this converter, toLocalDate returns a LocalDateTime. The same call is used for every
        // date-time column, including the recurrence end date.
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
        // startDay is stored as text, unlike the date-time columns. It goes through a different
        // converter, which receives null when the column is NULL.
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
        final ArrayList<Long> _tmpFormIds;
        // formIds, latestLocation, calendarEventComposedId, customFields and recurrenceExceptions
        // are stored as strings. Their converters are handed null for a NULL column, so what they
        // return for null decides what the entity holds.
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
        // pendingUpdate is stored as an integer. Any non-zero value reads as true, so 1, 2 or -1
        // all give true and only 0 gives false.
        final boolean _tmpPendingUpdate;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfPendingUpdate);
        _tmpPendingUpdate = _tmp_8 != 0;
        // trackerEventId is read as a primitive. A job row is expected to always carry a value
        // here, even though getJobByEventId matches on it.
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
        // updatesPending is kept as an int count, separate from the boolean pendingUpdate column.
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
        // Recurrence is null only when all four recurrence columns are NULL. If any one of them
        // holds a value, a Recurrence is built and the missing parts are passed in as null. For
        // example, a row with only recurrenceInterval = 2 yields Recurrence(null, 2, null, null).
        if ((_cursor.isNull(_cursorIndexOfRecurrenceFrequency) && _cursor.isNull(_cursorIndexOfRecurrenceInterval) && _cursor.isNull(_cursorIndexOfRecurrenceEndDate) && _cursor.isNull(_cursorIndexOfRecurrenceExceptions))) {
          _tmpRecurrence = null;
        } else {
          // Frequency and interval are read as boxed Integers, so a NULL stays null inside the
          // Recurrence instead of becoming 0.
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
          // The exceptions list converter is given null for a NULL column, independently of the
          // other recurrence parts.
          final List<Long> _tmpExceptions;
          _tmpExceptions = __nullableLongListConverters.stringToLongList(_tmp_12);
          _tmpRecurrence = new Recurrence(_tmpFrequency,_tmpInterval,_tmpEndDate,_tmpExceptions);
        }
        // Arguments follow the JobEntity constructor's parameter order, not the order the columns
        // were read. _tmpRecurrence comes before _tmpUpdatesPending here. Reordering must keep the
        // same positions, because several neighbouring arguments share a type and a swap would
        // still compile.
        _result = new JobEntity(_tmpLocalId,_tmpId,_tmpClientId,_tmpCreationDateTime,_tmpObjective,_tmpDescription,_tmpCreatedBy,_tmpStatus,_tmpAssignedUserId,_tmpStartDay,_tmpStartDateTime,_tmpEndDateTime,_tmpPoiId,_tmpLocalPoiId,_tmpAddress,_tmpContactName,_tmpContactEmail,_tmpPhoneNumber,_tmpFormIds,_tmpClosedDateTime,_tmpLastStatusChangeDate,_tmpLatestLocation,_tmpPendingUpdate,_tmpTrackerEventId,_tmpCalendarEventComposedId,_tmpRecurrence,_tmpUpdatesPending,_tmpJobTypeId,_tmpCustomFields);
      } else {
        // No row matched. Callers must handle null.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to the pool. This runs on every path,
      // including when a column lookup or converter throws.
      _cursor.close();
      // After release, the pooled statement may be reused by another query, so it must not be
      // touched again here.
      _statement.release();
    }
  }

  /**
   * Returns the first job linked to the given tracker event, or null if none exists.
   */
  @Override
  public JobEntity getJobByEventId(final long eventId) {
    // The lookup is by trackerEventId, not the local key. The result is null when no job carries
    // that event id.
    final String _sql = "SELECT * FROM job WHERE trackerEventId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, eventId);
    __db.assertNotSuspendingTransaction();
    // The cursor stays open until the finally block below. Everything the entity needs is read
    // from it before then.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looking up indices by name means this method fails fast if the job table lacks any
      // expected column.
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
      final JobEntity _result;
      // trackerEventId is not constrained to one row by this query. If several jobs share an event
      // id, only the first row is returned, and with no ORDER BY, which row comes first is not
      // fixed.
      if (_cursor.moveToFirst()) {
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
        // Any non-zero stored value counts as true. Only 0 is false.
        final boolean _tmpPendingUpdate;
        final int _tmp_8;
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
        // Recurrence is null only when all four recurrence columns are NULL. Any single non-null
        // column produces a Recurrence whose other fields are null.
        if ((_cursor.isNull(_cursorIndexOfRecurrenceFrequency) && _cursor.isNull(_cursorIndexOfRecurrenceInterval) && _cursor.isNull(_cursorIndexOfRecurrenceEndDate) && _cursor.isNull(_cursorIndexOfRecurrenceExceptions))) {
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
        // Arguments follow the JobEntity constructor's parameter order, with recurrence before
        // updatesPending. This method and getJobByLocalId must change together when JobEntity
        // changes.
        _result = new JobEntity(_tmpLocalId,_tmpId,_tmpClientId,_tmpCreationDateTime,_tmpObjective,_tmpDescription,_tmpCreatedBy,_tmpStatus,_tmpAssignedUserId,_tmpStartDay,_tmpStartDateTime,_tmpEndDateTime,_tmpPoiId,_tmpLocalPoiId,_tmpAddress,_tmpContactName,_tmpContactEmail,_tmpPhoneNumber,_tmpFormIds,_tmpClosedDateTime,_tmpLastStatusChangeDate,_tmpLatestLocation,_tmpPendingUpdate,_tmpTrackerEventId,_tmpCalendarEventComposedId,_tmpRecurrence,_tmpUpdatesPending,_tmpJobTypeId,_tmpCustomFields);
      } else {
        // No job has this event id. Callers must handle null.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed on every path, including exceptions from column lookup or converters,
      // so no cursor is left open.
      _cursor.close();
      // The statement is returned to the pool last. It must not be used after this point.
      _statement.release();
    }
  }
}
