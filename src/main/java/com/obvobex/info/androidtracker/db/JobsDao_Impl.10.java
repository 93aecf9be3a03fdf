package com.obvobex.info.androidtracker.db;

import android.database.Cursor;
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

public final class JobsDao_Impl implements JobsDao {
    /**
     * Each DAO instance has its own converters. They are shared by every query and every emission
     * of the flows it creates.
     */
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
     * Emits the jobs whose start day falls in [startTime, endTime) and that have either no retry
     * row of the given type or one whose state equals newState. It emits again after every change
     * to Job or RetryEntity.
     */
    @Override
    public Flow<List<JobEntity>> getInsidePeriodWithoutRetryErrors(final String startTime,
            final String endTime, final RetryEntity.Type type, final RetryState.Const newState) {
        // The retry type sits in the ON clause, not in WHERE, so jobs with no retry row of that
        // type still come back with NULL retry columns. Moving it into WHERE would turn the join
        // into an inner join and drop those jobs. The start-day range is half-open: a start of
        // 2024-03-01 and an end of 2024-03-08 return seven days and exclude the end day. date()
        // returns NULL for text it cannot parse, and a NULL comparison fails the WHERE, so such
        // jobs are left out. A job whose retry row of this type has any state other than newState
        // is excluded. A job with several matching retry rows of the type is returned once per
        // row.
        final String _sql = "SELECT Job.* FROM Job LEFT OUTER JOIN RetryEntity ON RetryEntity.objectId == Job.localId AND RetryEntity.type == ? WHERE (date(Job.startDay) >= date(?) AND date(Job.startDay) < date(?)) AND (RetryEntity.state IS NULL OR RetryEntity.state = ?)";
        // The argument count must equal the number of placeholders in the SQL, which is four.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        // SQLite bind indices start at 1. The offsets below follow the placeholder order: type,
        // start, end, state.
        int _argIndex = 1;
        _statement.bindLong(_argIndex, __retryEntityConverter.toInt(type));
        // A null bound here makes date(NULL) NULL, so the range test fails and the query returns
        // no rows.
        if (startTime == null) { _statement.bindNull(_argIndex + 1); } else { _statement.bindString(_argIndex + 1, startTime); }
        if (endTime == null) { _statement.bindNull(_argIndex + 2); } else { _statement.bindString(_argIndex + 2, endTime); }
        _statement.bindLong(_argIndex + 3, __retryEntityConverter.toInt(newState));
        // Both tables are listed so the flow re-queries when either changes. Leaving out
        // RetryEntity would stop a retry-state change from emitting a new list. The statement is
        // bound once above, so every emission uses the same four arguments.
        return CoroutinesRoom.createFlow(__db, false, new String[]{"Job","RetryEntity"}, new Callable<List<JobEntity>>() {
            @Override
            public List<JobEntity> call() throws Exception {
                // The same statement is run again on every re-query, so it must stay unreleased
                // while the flow is collected.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column positions are resolved once per query instead of once per row.
                    // getColumnIndexOrThrow throws if a column is absent from the result, for
                    // example after the Job schema changes.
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
                    // Presized to the row count. An empty result gives an empty list, never null.
                    final List<JobEntity> _result = new ArrayList<JobEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final JobEntity _item;
                        final long _tmpLocalId;
                        // Only columns declared non-null are read straight into primitives.
                        // Nullable ones go through an isNull check first.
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
                        // A boxed Long keeps a NULL column as null for the converter, where a
                        // primitive read would turn it into a number.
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
                        // startDay is stored as text and converted through a String. That is why
                        // the query can apply date() to it, while the date-time columns are read
                        // as integers.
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
                        // The converter receives null when the column is NULL. Its result for null
                        // decides what formIds holds.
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
                        // Stored as an integer. Any non-zero value reads as true, so 2 is treated
                        // the same as 1.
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
                        // Custom fields come back as a map built from one text column. The values
                        // are typed as Object, so callers must check each value's type.
                        _tmpCustomFields = __stringToAnyMapConverter.fromString(_tmp_10);
                        // The embedded recurrence is null only when all of its columns are null
                        final Recurrence _tmpRecurrence;
                        if (_cursor.isNull(_cursorIndexOfRecurrenceFrequency) && _cursor.isNull(_cursorIndexOfRecurrenceInterval) && _cursor.isNull(_cursorIndexOfRecurrenceEndDate) && _cursor.isNull(_cursorIndexOfRecurrenceExceptions)) {
                            _tmpRecurrence = null;
                        } else {
                            // Once the recurrence exists, each of its fields can still be null on
                            // its own. For example, a row with only a frequency gets a null
                            // interval, end date and exception list.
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
                            // The recurrence end date uses the same date-time converter as the
                            // job's own timestamps, so it is stored in the same integer form.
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
                        // Arguments follow the JobEntity constructor order, not the order the
                        // columns are read in. Recurrence comes before updatesPending here, so
                        // reordering by column would pass values to the wrong parameters.
                        _item = new JobEntity(_tmpLocalId,_tmpId,_tmpClientId,_tmpCreationDateTime,_tmpObjective,_tmpDescription,_tmpCreatedBy,_tmpStatus,_tmpAssignedUserId,_tmpStartDay,_tmpStartDateTime,_tmpEndDateTime,_tmpPoiId,_tmpLocalPoiId,_tmpAddress,_tmpContactName,_tmpContactEmail,_tmpPhoneNumber,_tmpFormIds,_tmpClosedDateTime,_tmpLastStatusChangeDate,_tmpLatestLocation,_tmpPendingUpdate,_tmpTrackerEventId,_tmpCalendarEventComposedId,_tmpRecurrence,_tmpUpdatesPending,_tmpJobTypeId,_tmpCustomFields);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing in finally releases the cursor even when a converter or constructor
                    // throws partway through the rows.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

}
