package com.obvobex.info.androidtracker.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obvobex.info.androidtracker.db.converters.CalendarEventComposedIdConverter;
import com.obvobex.info.androidtracker.db.converters.FormIdsConverter;
import com.obvobex.info.androidtracker.db.converters.JobLatestLocationConverter;
import com.obvobex.info.androidtracker.db.converters.LocalDateConverter;
import com.obvobex.info.androidtracker.db.converters.LocalDateTimeConverter;
import com.obvobex.info.androidtracker.db.converters.NullableLongListConverters;
import com.obvobex.info.androidtracker.db.converters.RetryEntityConverter;
import com.obvobex.info.androidtracker.db.converters.StringToAnyMapConverter;
import com.obvobex.info.androidtracker.models.JobEntity;

import info.obvobex.lib.jobs.models.Recurrence;
import java.util.List;

/**
 * Room implementation of JobsDao over the Job table. Each write runs in its own transaction, and
 * each prepared statement is built once and reused across calls.
 */
@SuppressWarnings("unchecked")
public final class JobsDao_Impl implements JobsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<JobEntity> __insertionAdapterOfJobEntity;

  private final EntityDeletionOrUpdateAdapter<JobEntity> __deletionAdapterOfJobEntity;

  private final EntityDeletionOrUpdateAdapter<JobEntity> __updateAdapterOfJobEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByServerId;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStatusAndUpdatesPending;

  private final SharedSQLiteStatement __preparedStmtOfUpdateHistoryEventId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

  private final SharedSQLiteStatement __preparedStmtOfSetUpdatesPending;

  private final SharedSQLiteStatement __preparedStmtOfUpdateServerId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRetryEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePoiId;

  /**
   * Each converter is created once per DAO and reused for every bind. Converters must therefore
   * hold no state between calls.
   */
  private final LocalDateTimeConverter __localDateTimeConverter = new LocalDateTimeConverter();

  private final LocalDateConverter __localDateConverter = new LocalDateConverter();

  private final FormIdsConverter __formIdsConverter = new FormIdsConverter();

  private final JobLatestLocationConverter __jobLatestLocationConverter = new JobLatestLocationConverter();

  private final CalendarEventComposedIdConverter __calendarEventComposedIdConverter = new CalendarEventComposedIdConverter();

  private final StringToAnyMapConverter __stringToAnyMapConverter = new StringToAnyMapConverter();

  private final NullableLongListConverters __nullableLongListConverters = new NullableLongListConverters();

  private final RetryEntityConverter __retryEntityConverter = new RetryEntityConverter();

  public JobsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfJobEntity = new EntityInsertionAdapter<JobEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a localId of 0 into NULL, so a new entity with the default id gets its key
        // from the database instead of being written as row 0. Any other localId that already
        // exists makes OR REPLACE delete that row and write this one in its place.
        return "INSERT OR REPLACE INTO `Job` (`localId`,`id`,`clientId`,`creationDateTime`,`objective`,`description`,`createdBy`,`status`,`assignedUserId`,`startDay`,`startDateTime`,`endDateTime`,`poiId`,`localPoiId`,`address`,`contactName`,`contactEmail`,`phoneNumber`,`formIds`,`closedDateTime`,`lastStatusChangeDate`,`latestLocation`,`pendingUpdate`,`trackerEventId`,`calendarEventComposedId`,`updatesPending`,`jobTypeId`,`customFields`,`recurrenceFrequency`,`recurrenceInterval`,`recurrenceEndDate`,`recurrenceExceptions`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, JobEntity value) {
        // Bind indexes follow the column order in createQuery exactly. Adding, removing or
        // reordering a column means changing both the query and every index below.
        stmt.bindLong(1, value.getLocalId());
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getId());
        }
        stmt.bindLong(3, value.getClientId());
        // A null date time converts to a null epoch and is stored as NULL. The same pattern
        // applies to every converted field below.
        final Long _tmp = __localDateTimeConverter.toEpoch(value.getCreationDateTime());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        if (value.getObjective() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getObjective());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDescription());
        }
        stmt.bindLong(7, value.getCreatedBy());
        stmt.bindLong(8, value.getStatus());
        if (value.getAssignedUserId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getAssignedUserId());
        }
        final String _tmp_1 = __localDateConverter.toDateString(value.getStartDay());
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_1);
        }
        final Long _tmp_2 = __localDateTimeConverter.toEpoch(value.getStartDateTime());
        if (_tmp_2 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_2);
        }
        final Long _tmp_3 = __localDateTimeConverter.toEpoch(value.getEndDateTime());
        if (_tmp_3 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_3);
        }
        if (value.getPoiId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getPoiId());
        }
        if (value.getLocalPoiId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getLocalPoiId());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getAddress());
        }
        if (value.getContactName() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getContactName());
        }
        if (value.getContactEmail() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getContactEmail());
        }
        if (value.getPhoneNumber() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getPhoneNumber());
        }
        final String _tmp_4 = __formIdsConverter.formIdsListToString(value.getFormIds());
        if (_tmp_4 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_4);
        }
        final Long _tmp_5 = __localDateTimeConverter.toEpoch(value.getClosedDateTime());
        if (_tmp_5 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, _tmp_5);
        }
        final Long _tmp_6 = __localDateTimeConverter.toEpoch(value.getLastStatusChangeDate());
        if (_tmp_6 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, _tmp_6);
        }
        final String _tmp_7 = __jobLatestLocationConverter.latestLocationToString(value.getLatestLocation());
        if (_tmp_7 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_7);
        }
        // The boolean is stored as 1 or 0 because SQLite has no separate boolean type.
        final int _tmp_8 = value.getPendingUpdate() ? 1 : 0;
        stmt.bindLong(23, _tmp_8);
        stmt.bindLong(24, value.getTrackerEventId());
        final String _tmp_9 = __calendarEventComposedIdConverter.calendarEventComposedIdToString(value.getCalendarEventComposedId());
        if (_tmp_9 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, _tmp_9);
        }
        stmt.bindLong(26, value.getUpdatesPending());
        if (value.getJobTypeId() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindLong(27, value.getJobTypeId());
        }
        final String _tmp_10 = __stringToAnyMapConverter.fromStringMap(value.getCustomFields());
        if (_tmp_10 == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, _tmp_10);
        }
        // The recurrence is flattened into four columns, 29 to 32. A null recurrence writes NULL
        // to all four, so replacing a job that had one clears the old values instead of leaving
        // them behind.
        final Recurrence _tmpRecurrence = value.getRecurrence();
        if (_tmpRecurrence != null) {
          if (_tmpRecurrence.getFrequency() == null) {
            stmt.bindNull(29);
          } else {
            stmt.bindLong(29, _tmpRecurrence.getFrequency());
          }
          if (_tmpRecurrence.getInterval() == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindLong(30, _tmpRecurrence.getInterval());
          }
          final Long _tmp_11 = __localDateTimeConverter.toEpoch(_tmpRecurrence.getEndDate());
          if (_tmp_11 == null) {
            stmt.bindNull(31);
          } else {
            stmt.bindLong(31, _tmp_11);
          }
          final String _tmp_12 = __nullableLongListConverters.longListToString(_tmpRecurrence.getExceptions());
          if (_tmp_12 == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindString(32, _tmp_12);
          }
        } else {
          stmt.bindNull(29);
          stmt.bindNull(30);
          stmt.bindNull(31);
          stmt.bindNull(32);
        }
      }
    };
    // Deletion matches on localId only. Every other field of the passed entity is ignored, and an
    // unknown localId deletes nothing without error.
    this.__deletionAdapterOfJobEntity = new EntityDeletionOrUpdateAdapter<JobEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Job` WHERE `localId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, JobEntity value) {
        stmt.bindLong(1, value.getLocalId());
      }
    };
    this.__updateAdapterOfJobEntity = new EntityDeletionOrUpdateAdapter<JobEntity>(__db) {
      @Override
      public String createQuery() {
        // On a unique conflict, OR REPLACE deletes the other row holding the clashing value and
        // keeps this one. It does not fail the update.
        return "UPDATE OR REPLACE `Job` SET `localId` = ?,`id` = ?,`clientId` = ?,`creationDateTime` = ?,`objective` = ?,`description` = ?,`createdBy` = ?,`status` = ?,`assignedUserId` = ?,`startDay` = ?,`startDateTime` = ?,`endDateTime` = ?,`poiId` = ?,`localPoiId` = ?,`address` = ?,`contactName` = ?,`contactEmail` = ?,`phoneNumber` = ?,`formIds` = ?,`closedDateTime` = ?,`lastStatusChangeDate` = ?,`latestLocation` = ?,`pendingUpdate` = ?,`trackerEventId` = ?,`calendarEventComposedId` = ?,`updatesPending` = ?,`jobTypeId` = ?,`customFields` = ?,`recurrenceFrequency` = ?,`recurrenceInterval` = ?,`recurrenceEndDate` = ?,`recurrenceExceptions` = ? WHERE `localId` = ?";
      }

      // This binding repeats the insert binding one for one, plus the key at index 33. Both must
      // change together or updates will write fields into the wrong columns.
      @Override
      public void bind(SupportSQLiteStatement stmt, JobEntity value) {
        stmt.bindLong(1, value.getLocalId());
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getId());
        }
        stmt.bindLong(3, value.getClientId());
        final Long _tmp = __localDateTimeConverter.toEpoch(value.getCreationDateTime());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        if (value.getObjective() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getObjective());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDescription());
        }
        stmt.bindLong(7, value.getCreatedBy());
        stmt.bindLong(8, value.getStatus());
        if (value.getAssignedUserId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getAssignedUserId());
        }
        final String _tmp_1 = __localDateConverter.toDateString(value.getStartDay());
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_1);
        }
        final Long _tmp_2 = __localDateTimeConverter.toEpoch(value.getStartDateTime());
        if (_tmp_2 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_2);
        }
        final Long _tmp_3 = __localDateTimeConverter.toEpoch(value.getEndDateTime());
        if (_tmp_3 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_3);
        }
        if (value.getPoiId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getPoiId());
        }
        if (value.getLocalPoiId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getLocalPoiId());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getAddress());
        }
        if (value.getContactName() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getContactName());
        }
        if (value.getContactEmail() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getContactEmail());
        }
        if (value.getPhoneNumber() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getPhoneNumber());
        }
        final String _tmp_4 = __formIdsConverter.formIdsListToString(value.getFormIds());
        if (_tmp_4 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_4);
        }
        final Long _tmp_5 = __localDateTimeConverter.toEpoch(value.getClosedDateTime());
        if (_tmp_5 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, _tmp_5);
        }
        final Long _tmp_6 = __localDateTimeConverter.toEpoch(value.getLastStatusChangeDate());
        if (_tmp_6 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, _tmp_6);
        }
        final String _tmp_7 = __jobLatestLocationConverter.latestLocationToString(value.getLatestLocation());
        if (_tmp_7 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_7);
        }
        final int _tmp_8 = value.getPendingUpdate() ? 1 : 0;
        stmt.bindLong(23, _tmp_8);
        stmt.bindLong(24, value.getTrackerEventId());
        final String _tmp_9 = __calendarEventComposedIdConverter.calendarEventComposedIdToString(value.getCalendarEventComposedId());
        if (_tmp_9 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, _tmp_9);
        }
        stmt.bindLong(26, value.getUpdatesPending());
        if (value.getJobTypeId() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindLong(27, value.getJobTypeId());
        }
        final String _tmp_10 = __stringToAnyMapConverter.fromStringMap(value.getCustomFields());
        if (_tmp_10 == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, _tmp_10);
        }
        final Recurrence _tmpRecurrence = value.getRecurrence();
        if (_tmpRecurrence != null) {
          if (_tmpRecurrence.getFrequency() == null) {
            stmt.bindNull(29);
          } else {
            stmt.bindLong(29, _tmpRecurrence.getFrequency());
          }
          if (_tmpRecurrence.getInterval() == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindLong(30, _tmpRecurrence.getInterval());
          }
          final Long _tmp_11 = __localDateTimeConverter.toEpoch(_tmpRecurrence.getEndDate());
          if (_tmp_11 == null) {
            stmt.bindNull(31);
          } else {
            stmt.bindLong(31, _tmp_11);
          }
          final String _tmp_12 = __nullableLongListConverters.longListToString(_tmpRecurrence.getExceptions());
          if (_tmp_12 == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindString(32, _tmp_12);
          }
        } else {
          stmt.bindNull(29);
          stmt.bindNull(30);
          stmt.bindNull(31);
          stmt.bindNull(32);
        }
        // The 33rd argument is the WHERE key. Rows are matched by the entity's current localId, so
        // an entity whose localId is not in the table changes nothing, and update then returns 0.
        stmt.bindLong(33, value.getLocalId());
      }
    };
    this.__preparedStmtOfDeleteByServerId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Job WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatusAndUpdatesPending = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // updatesPending is set to the bound value, not incremented. The caller must supply the
        // final count.
        final String _query = "UPDATE Job SET status = ?, lastStatusChangeDate = ?, latestLocation = ?, updatesPending = ? WHERE localId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateHistoryEventId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Job SET trackerEventId = ? WHERE localId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Jobs whose status maps to a JobStatus with workflowRole 0 are always kept, whatever
        // their date. startDay holds the string made by LocalDateConverter, so this comparison is
        // textual. The cutoff must be bound in that same format, and rows with a NULL startDay
        // never match.
        final String _query = "DELETE FROM Job WHERE status NOT IN (SELECT id FROM JobStatus WHERE workflowRole = 0) AND startDay < ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetUpdatesPending = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This overwrites the counter with an absolute value. Concurrent changes to the same job
        // can be lost unless the caller serializes them.
        final String _query = "UPDATE Job SET updatesPending = ? WHERE localId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateServerId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This sets the server id on the single job with the given localId and leaves every other
        // column unchanged.
        final String _query = "UPDATE Job SET id = ? WHERE localId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteRetryEntity = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This targets the RetryEntity table rather than Job. Both type and objectId must match
        // for a row to be removed.
        final String _query = "DELETE FROM RetryEntity WHERE type = ? AND objectId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no condition, so every job row goes, including those whose status would survive
        // deleteOlderThan.
        final String _query = "DELETE FROM Job";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePoiId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This can change many jobs at once: every job linked to the given local POI gets the
        // server poiId.
        final String _query = "UPDATE Job SET poiId = ? WHERE localPoiId = ?";
        return _query;
      }
    };
  }

  /**
   * The whole batch is one transaction. If any row fails, nothing from the call is kept. The
   * returned list holds the row ids in the same order as the arguments.
   */
  @Override
  public List<Long> insert(final JobEntity... jobEntities) {
    // This refuses to run on a thread that holds a coroutine-bound transaction, where a blocking
    // begin could wait on itself.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final List<Long> _result = __insertionAdapterOfJobEntity.insertAndReturnIdsList(jobEntities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertSingle(final JobEntity jobEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfJobEntity.insertAndReturnId(jobEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final JobEntity jobEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfJobEntity.handle(jobEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final JobEntity jobEntity) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total += __updateAdapterOfJobEntity.handle(jobEntity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The helper runs several DAO calls. Wrapping them here makes them commit or roll back as one
   * unit. Inner calls that open their own transaction join this one rather than committing on
   * their own.
   */
  @Override
  public List<JobEntity> insertOrUpdate(final List<JobEntity> data) {
    __db.beginTransaction();
    try {
      final List<JobEntity> _result = JobsDao.DefaultImpls.insertOrUpdate(JobsDao_Impl.this, data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Like insertOrUpdate, the read and write done by the helper share one transaction, so no other
   * write to the job can land between them.
   */
  @Override
  public int updateAndIncreaseUpdatesPending(final JobEntity data) {
    __db.beginTransaction();
    try {
      final int _result = JobsDao.DefaultImpls.updateAndIncreaseUpdatesPending(JobsDao_Impl.this, data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The server id change and the pending count change commit together. A failure in either leaves
   * both as they were.
   */
  @Override
  public void updateServerIdAndReduceUpdatesPending(final JobEntity data,
      final RetryEntity.Type type) {
    __db.beginTransaction();
    try {
      JobsDao.DefaultImpls.updateServerIdAndReduceUpdatesPending(JobsDao_Impl.this, data, type);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The helper's queries run inside one transaction so they all see the same database state.
   */
  @Override
  public List<JobEntity> searchJobs(final String constraint) {
    __db.beginTransaction();
    try {
      final List<JobEntity> _result = JobsDao.DefaultImpls.searchJobs(JobsDao_Impl.this, constraint);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rows are matched on the server id, not localId. Jobs whose id is still NULL are never removed
   * by this call.
   */
  @Override
  public void deleteByServerId(final long jobServerId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired and bound before the transaction opens. It is released in
    // finally, even when the delete throws, so later calls can take it again.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByServerId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, jobServerId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByServerId.release(_stmt);
    }
  }
}
