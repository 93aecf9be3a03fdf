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
 * Reads Job rows into JobEntity objects. Every column of SELECT * is mapped by name, and each
 * non-primitive type goes through one converter instance held for the life of this DAO.
 */
public final class JobsDao_Impl implements JobsDao {
  private final RoomDatabase __db;

  private final LocalDateTimeConverter __localDateTimeConverter = new LocalDateTimeConverter();

  private final LocalDateConverter __localDateConverter = new LocalDateConverter();

  private final FormIdsConverter __formIdsConverter = new FormIdsConverter();

  private final JobLatestLocationConverter __jobLatestLocationConverter = new JobLatestLocationConverter();

  private final CalendarEventComposedIdConverter __calendarEventComposedIdConverter = new CalendarEventComposedIdConverter();

  private final StringToAnyMapConverter __stringToAnyMapConverter = new StringToAnyMapConverter();

  private final NullableLongListConverters __nullableLongListConverters = new NullableLongListConverters();

    /**
     * Returns every job with a positive updatesPending count, one JobEntity per row.
     */
    @Override
    public List<JobEntity> withUpdatesPending() {
        // This selects on the updatesPending counter, not the pendingUpdate flag. Rows with 0 or a
        // negative count are left out, and so are rows where the column is NULL, because a
        // comparison with NULL is never true in SQL. There is no ORDER BY, so the row order is
        // whatever SQLite returns.
        final String _sql = "SELECT * FROM Job WHERE updatesPending > 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // This fails fast if it is called inside a suspending (coroutine) transaction. This
        // blocking query would not take part in that transaction.
        __db.assertNotSuspendingTransaction();
        // maybeCopy is false and there is no cancellation signal. The rows are read straight from
        // the live cursor, which must stay open until the loop finishes.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up once, before the row loop. getColumnIndexOrThrow throws
            // if a column is missing from the SELECT * result. Renaming or dropping a Job column
            // without updating these names fails here on the first call, even if the table is
            // empty.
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
            // The list is pre-sized from the row count. An empty result returns an empty list,
            // never null.
            final List<JobEntity> _result = new ArrayList<JobEntity>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits every row exactly once.
            while (_cursor.moveToNext()) {
                final JobEntity _item;
                final long _tmpLocalId;
                // localId, clientId, createdBy, status, trackerEventId and updatesPending are read
                // as primitives without an isNull check. These columns are expected to be
                // non-NULL.
                _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
                final Long _tmpId;
                // Nullable columns are checked with isNull first, because getLong cannot express
                // NULL. Without the check, a missing server id would surface as a number instead
                // of null.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                final long _tmpClientId;
                _tmpClientId = _cursor.getLong(_cursorIndexOfClientId);
                // Date-times are stored as INTEGER and passed as a nullable Long. A NULL column
                // therefore reaches the converter as null, not as 0.
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfCreationDateTime)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfCreationDateTime);
                }
                final LocalDateTime _tmpCreationDateTime;
                // The LocalDateTime converter is reached through its toLocalDate method. The same
                // converter handles the creation, start, end, closed, last-status-change and
                // recurrence end date-times.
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
                // startDay is read as TEXT and goes through the LocalDate converter. The date-time
                // columns are read as INTEGER, so the two kinds of date use different storage
                // formats.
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
                // formIds, latestLocation, calendarEventComposedId, customFields and
                // recurrenceExceptions are each stored as a single TEXT value. Each one is turned
                // into its object by its own converter.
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
                // pendingUpdate is a boolean flag, separate from the updatesPending counter that
                // the query filters on. The two can disagree.
                final boolean _tmpPendingUpdate;
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfPendingUpdate);
                // SQLite has no boolean type, so the flag is stored as an integer. Any nonzero
                // value counts as true: 1 or 2 gives true, only 0 gives false.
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
                // customFields becomes a Map<String, Object>. Its value types depend on
                // StringToAnyMapConverter.
                _tmpCustomFields = __stringToAnyMapConverter.fromString(_tmp_10);
                final Recurrence _tmpRecurrence;
                // Recurrence is built only when at least one of its four columns is non-NULL. A
                // row with all four NULL yields a null Recurrence, not one with null fields. So a
                // Recurrence saved with every field null reads back as null. If only
                // recurrenceExceptions holds a string, a Recurrence is still created, with null
                // frequency, interval and end date.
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
                    final Long _tmp_11;
                    if (_cursor.isNull(_cursorIndexOfRecurrenceEndDate)) {
                        _tmp_11 = null;
                    } else {
                        _tmp_11 = _cursor.getLong(_cursorIndexOfRecurrenceEndDate);
                    }
                    final LocalDateTime _tmpEndDate;
                    // The recurrence end date uses the same INTEGER-to-LocalDateTime conversion as
                    // the job's own date-times.
                    _tmpEndDate = __localDateTimeConverter.toLocalDate(_tmp_11);
                    final String _tmp_12;
                    if (_cursor.isNull(_cursorIndexOfRecurrenceExceptions)) {
                        _tmp_12 = null;
                    } else {
                        _tmp_12 = _cursor.getString(_cursorIndexOfRecurrenceExceptions);
                    }
                    final List<Long> _tmpExceptions;
                    // The exception list is read with NullableLongListConverters, a different
                    // converter from the one used for formIds.
                    _tmpExceptions = __nullableLongListConverters.stringToLongList(_tmp_12);
                    _tmpRecurrence = new Recurrence(_tmpFrequency, _tmpInterval, _tmpEndDate, _tmpExceptions);
                } else {
                    _tmpRecurrence = null;
                }
                // JobEntity takes its arguments by position, and the order here is not the column
                // order: recurrence comes before updatesPending, jobTypeId and customFields. Any
                // change to the JobEntity constructor parameters must be matched here, or values
                // of the same type (several Longs, several LocalDateTimes) land in the wrong
                // fields without a compile error.
                _item = new JobEntity(_tmpLocalId, _tmpId, _tmpClientId, _tmpCreationDateTime, _tmpObjective, _tmpDescription, _tmpCreatedBy, _tmpStatus, _tmpAssignedUserId, _tmpStartDay, _tmpStartDateTime, _tmpEndDateTime, _tmpPoiId, _tmpLocalPoiId, _tmpAddress, _tmpContactName, _tmpContactEmail, _tmpPhoneNumber, _tmpFormIds, _tmpClosedDateTime, _tmpLastStatusChangeDate, _tmpLatestLocation, _tmpPendingUpdate, _tmpTrackerEventId, _tmpCalendarEventComposedId, _tmpRecurrence, _tmpUpdatesPending, _tmpJobTypeId, _tmpCustomFields);
                _result.add(_item);
            }
            // The list keeps cursor order, which the SQL does not fix.
            return _result;
        } finally {
            // The cursor is closed and the pooled statement is released even when a column lookup
            // or a converter throws. Close comes before release. The statement must not be touched
            // after release, because the pool can hand it to another query.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Looks up one job by its server id and returns null if none exists.
     */
    @Override
    public JobEntity getJobById(final long id) {
        // The lowercase "job" names the same table as "Job" in the other query, because SQLite
        // table names are case-insensitive.
        final String _sql = "SELECT * FROM job WHERE id = ?";
        // One placeholder is declared. Bind indexes start at 1, not 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The value is bound to "id", the nullable server id, not to localId. Rows whose id is
        // NULL can never match, since "id = ?" is not true for NULL.
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        // Same read path as withUpdatesPending: no copy and no cancellation signal. The cursor is
        // closed in the finally block below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // The column set and lookups match withUpdatesPending. A column change must be made in
            // both methods.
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
            // Only the first row is read. If several rows share the same id, which one comes back
            // is not defined, because the query has no ORDER BY. With no matching row the method
            // returns null.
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
                // Same rule as in withUpdatesPending. The Recurrence stays null only when all four
                // recurrence columns are NULL.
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
                    _tmpRecurrence = new Recurrence(_tmpFrequency, _tmpInterval, _tmpEndDate, _tmpExceptions);
                } else {
                    _tmpRecurrence = null;
                }
                // The positional order matches the constructor call in withUpdatesPending. Both
                // must change together.
                _result = new JobEntity(_tmpLocalId, _tmpId, _tmpClientId, _tmpCreationDateTime, _tmpObjective, _tmpDescription, _tmpCreatedBy, _tmpStatus, _tmpAssignedUserId, _tmpStartDay, _tmpStartDateTime, _tmpEndDateTime, _tmpPoiId, _tmpLocalPoiId, _tmpAddress, _tmpContactName, _tmpContactEmail, _tmpPhoneNumber, _tmpFormIds, _tmpClosedDateTime, _tmpLastStatusChangeDate, _tmpLatestLocation, _tmpPendingUpdate, _tmpTrackerEventId, _tmpCalendarEventComposedId, _tmpRecurrence, _tmpUpdatesPending, _tmpJobTypeId, _tmpCustomFields);
            } else {
                // Callers get null, not an exception, when no job has this id.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor and statement are freed on every path, including the null return and
            // exceptions from converters.
            _cursor.close();
            _statement.release();
        }
    }
}
