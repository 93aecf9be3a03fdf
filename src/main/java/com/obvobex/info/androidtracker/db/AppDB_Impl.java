/*
 * Backs the abstract AppDB with a Room database over sixteen SQLite tables. createOpenHelper wraps
 * a delegate in a RoomOpenHelper: on an empty file it runs createAllTables then onCreate, on a
 * version change it runs migrations or, under destructive fallback, dropAllTables, and after
 * migrating it checks every table against the shape spelled out in onValidateSchema. onOpen then
 * records the connection and starts change tracking over the tables named in
 * createInvalidationTracker, so observers hear about writes. clearAllTables empties the same
 * tables in one transaction. Each DAO getter builds its implementation on first request, bound to
 * this database, and returns that same object afterwards.
 */
package com.obvobex.info.androidtracker.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.obvobex.info.androidtracker.library.PoiDao;
import com.obvobex.info.androidtracker.library.PoiDao_Impl;
import com.obvobex.info.androidtracker.library.PoiGroupDao;
import com.obvobex.info.androidtracker.library.PoiGroupDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The class is final, so AppDB's abstract DAO accessors end here. It holds one lazily created DAO
 * per accessor and leaves all SQL work to the open helper it builds. The warning suppression
 * covers unchecked and deprecated library use in the body.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDB_Impl extends AppDB {
  // Cache for checkInDao(). It starts null and is written once, under the lock on this. Because it
  // is volatile, a value written by one thread is visible to another thread's unlocked null check,
  // so the getter's fast path can skip locking.
  private volatile CheckInDao _checkInDao;

  private volatile JobsDao _jobsDao;

  // PoiDao and its implementation come from the library package imported above, yet they are
  // cached and created here the same way as the DAOs of this package.
  private volatile PoiDao _poiDao;

  private volatile PoiGroupDao _poiGroupDao;

  private volatile PoiImageDao _poiImageDao;

  private volatile RetryEntityDao _retryEntityDao;

  private volatile UserStatusDao _userStatusDao;

  private volatile UserStatusRecordDao _userStatusRecordDao;

  // Filled by jobStatusesDao(). Like every cache field here, it is written at most once per
  // database object and never cleared, not even by clearAllTables, which removes rows but keeps
  // every DAO instance.
  private volatile JobStatusesDao _jobStatusesDao;

  private volatile CustomEventReasonsDao _customEventReasonsDao;

  // Returned by the accessor named customEventDao(), in the singular, while the field and its type
  // use the plural CustomEventsDao.
  private volatile CustomEventsDao _customEventsDao;

  private volatile UsersDao _usersDao;

  private volatile FormPictureInfoDao _formPictureInfoDao;

  private volatile PendingFormDao _pendingFormDao;

  private volatile DataConsumptionDao _dataConsumptionDao;

  private volatile JobTypesDao _jobTypesDao;

  // Builds the helper that owns the database file. RoomOpenHelper uses the stored version and
  // identity string to decide which of the delegate's methods run when the file is first opened.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built for schema version 38. If the file has no tables, RoomOpenHelper calls
    // createAllTables and then onCreate. If the stored version is lower, it runs the configured
    // migrations or, when destructive fallback applies, dropAllTables followed by createAllTables.
    // The first string passed after the delegate must equal the identity string that
    // createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(38) {
      // Builds the full schema on an empty file. Each statement uses IF NOT EXISTS, so a table
      // that already exists keeps its rows and columns untouched. The column lists here must agree
      // name for name, type for type and NOT NULL flag for flag with what onValidateSchema
      // expects; otherwise the next validation fails.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is INTEGER PRIMARY KEY AUTOINCREMENT without NOT NULL. Every other autoincrement key
        // in this schema does declare NOT NULL, which is why the validation entry for CheckIn
        // alone marks its key column as nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CheckIn` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `timestamp` INTEGER NOT NULL, `poiId` INTEGER NOT NULL, `poiIdLocal` INTEGER NOT NULL, `poiName` TEXT NOT NULL, `poiGroupId` INTEGER NOT NULL, `poiGroupLocalId` INTEGER NOT NULL, `poiGroupName` TEXT NOT NULL, `locationLatitude` REAL NOT NULL, `locationLongitude` REAL NOT NULL, `locationAccuracy` REAL NOT NULL, `locationBearing` REAL NOT NULL, `locationSpeed` REAL NOT NULL, `photoPath` TEXT, `signatureUriPath` TEXT, `comment` TEXT, `type` TEXT NOT NULL, `status` INTEGER NOT NULL, `guid` TEXT NOT NULL)");
        // Job has two identifiers: localId, assigned by AUTOINCREMENT, and a nullable id. formIds
        // must be non-null text, while every recurrence column, customFields and jobTypeId may be
        // NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Job` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER, `clientId` INTEGER NOT NULL, `creationDateTime` INTEGER, `objective` TEXT NOT NULL, `description` TEXT, `createdBy` INTEGER NOT NULL, `status` INTEGER NOT NULL, `assignedUserId` INTEGER, `startDay` TEXT, `startDateTime` INTEGER, `endDateTime` INTEGER, `poiId` INTEGER, `localPoiId` INTEGER, `address` TEXT, `contactName` TEXT, `contactEmail` TEXT, `phoneNumber` TEXT, `formIds` TEXT NOT NULL, `closedDateTime` INTEGER, `lastStatusChangeDate` INTEGER, `latestLocation` TEXT, `pendingUpdate` INTEGER NOT NULL, `trackerEventId` INTEGER NOT NULL, `calendarEventComposedId` TEXT, `updatesPending` INTEGER NOT NULL, `jobTypeId` INTEGER, `customFields` TEXT, `recurrenceFrequency` INTEGER, `recurrenceInterval` INTEGER, `recurrenceEndDate` INTEGER, `recurrenceExceptions` TEXT)");
        // The unique index is on the nullable id. SQLite treats NULLs as distinct in a unique
        // index, so any number of rows may have no id. A second row carrying an id that is already
        // present violates the constraint.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Job_id` ON `Job` (`id`)");
        // corners and customFields are NOT NULL text, and the four southWest/northEast coordinates
        // are NOT NULL reals, so a row can't be stored without them. localGroupId, serverGroupId,
        // eventId and useAsAddress may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Poi` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `serverId` INTEGER, `name` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` REAL NOT NULL, `isRound` INTEGER NOT NULL, `localGroupId` INTEGER, `serverGroupId` INTEGER, `corners` TEXT NOT NULL, `area` REAL NOT NULL, `remoteId` TEXT, `type` INTEGER NOT NULL, `address` TEXT, `contact` TEXT, `customFields` TEXT NOT NULL, `southWestLatitude` REAL NOT NULL, `southWestLongitude` REAL NOT NULL, `northEastLatitude` REAL NOT NULL, `northEastLongitude` REAL NOT NULL, `eventId` INTEGER, `useAsAddress` INTEGER)");
        // The same NULL rule applies as for the Job index. Many rows may lack serverId, but each
        // non-null serverId can occur only once.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Poi_serverId` ON `Poi` (`serverId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PoiGroup` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `serverId` INTEGER, `name` TEXT NOT NULL, `color` TEXT NOT NULL, `eventId` INTEGER)");
        // Groups are also unique on serverId. The index name must match the one rebuilt in
        // onValidateSchema, because validation compares index names as well as columns.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_PoiGroup_serverId` ON `PoiGroup` (`serverId`)");
        // The column is spelled serverID here, not serverId as in Poi and PoiGroup. Validation
        // refers to it by this exact spelling. PoiImage declares no index, so nothing stops two
        // rows from sharing a serverID.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PoiImage` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `serverID` INTEGER, `uri` TEXT NOT NULL, `localPoiId` INTEGER NOT NULL, `poiId` INTEGER NOT NULL, `status` INTEGER NOT NULL, `isRemoved` INTEGER NOT NULL)");
        // The key is the pair (type, objectId), so at most one row exists per combination. A
        // second row with the same pair conflicts, but the same objectId under a different type is
        // allowed.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RetryEntity` (`type` INTEGER NOT NULL, `objectId` INTEGER NOT NULL, `state` INTEGER NOT NULL, `status` INTEGER NOT NULL, `firstTryTimestamp` INTEGER, `lastTryTimestamp` INTEGER, PRIMARY KEY(`type`, `objectId`))");
        // The key is serverId alone, declared without AUTOINCREMENT. poiIds and poiGroupIds are
        // nullable text, while name, color and working are required.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserStatus` (`serverId` INTEGER NOT NULL, `name` TEXT NOT NULL, `color` TEXT NOT NULL, `working` INTEGER NOT NULL, `poiIds` TEXT, `poiGroupIds` TEXT, PRIMARY KEY(`serverId`))");
        // Each row stores the status name, color and working flag next to userStatusId and
        // prevStatusId rather than only referencing them. No foreign key anywhere in this schema
        // ties these ids to UserStatus, so deleting a status leaves its records in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserStatusRecord` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userStatusId` INTEGER NOT NULL, `prevStatusId` INTEGER NOT NULL, `name` TEXT NOT NULL, `color` TEXT NOT NULL, `working` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `trackerEventId` INTEGER, `status` INTEGER NOT NULL)");
        // index is an SQL keyword, and the backticks let it serve as a column name. Any
        // hand-written query on this column needs the same quoting.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `JobStatus` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `color` TEXT NOT NULL, `workflowRole` INTEGER NOT NULL, `index` INTEGER NOT NULL, `jobTypeIds` TEXT, `userGroupIds` TEXT, PRIMARY KEY(`id`))");
        // requiredFormIds is NOT NULL text while poiIds may be NULL. requirePhoto and
        // requireSignature are NOT NULL integers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CustomEventReasonEntity` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `iconId` INTEGER NOT NULL, `iconColor` TEXT NOT NULL, `poiIds` TEXT, `requiredFormIds` TEXT NOT NULL, `requirePhoto` INTEGER NOT NULL, `requireSignature` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // It mirrors CheckIn's location, photo, comment, status and guid columns, with several
        // differences: its poi and group columns are nullable, its key is declared NOT NULL, it
        // adds reasonId, and its signature column is named signaturePath rather than
        // signatureUriPath.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CustomEventEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `reasonId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `poiId` INTEGER, `poiIdLocal` INTEGER, `poiName` TEXT, `poiGroupId` INTEGER, `poiGroupLocalId` INTEGER, `poiGroupName` TEXT, `locationLatitude` REAL NOT NULL, `locationLongitude` REAL NOT NULL, `locationAccuracy` REAL NOT NULL, `locationBearing` REAL NOT NULL, `locationSpeed` REAL NOT NULL, `photoPath` TEXT, `signaturePath` TEXT, `comment` TEXT, `status` INTEGER NOT NULL, `guid` TEXT NOT NULL)");
        // Only id is NOT NULL; every other column may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserEntity` (`id` INTEGER NOT NULL, `name` TEXT, `username` TEXT, `email` TEXT, `pictureUrl` TEXT, `phone` TEXT, `mobile` TEXT, `groupIds` TEXT, PRIMARY KEY(`id`))");
        // All five columns are NOT NULL, and the table has no index on formResponseId or
        // questionId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FormPictureInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `formResponseId` INTEGER NOT NULL, `questionId` INTEGER NOT NULL, `repetition` INTEGER NOT NULL, `historyEventId` INTEGER NOT NULL)");
        // localJobId and customEventGUID are the only nullable columns. currentPage, completed and
        // readyToSend are NOT NULL integers, and responses is NOT NULL text.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PendingForm` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `responseId` INTEGER NOT NULL, `formId` INTEGER NOT NULL, `formTitle` TEXT NOT NULL, `currentPage` INTEGER NOT NULL, `responses` TEXT NOT NULL, `localJobId` INTEGER, `customEventGUID` TEXT, `timestamp` INTEGER NOT NULL, `completed` INTEGER NOT NULL, `readyToSend` INTEGER NOT NULL)");
        // Every column is NOT NULL, and downloaded and bytes are stored as INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DataConsumptionItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `endpoint` TEXT NOT NULL, `params` TEXT NOT NULL, `downloaded` INTEGER NOT NULL, `bytes` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL)");
        // The table has two columns, both NOT NULL, keyed by id without AUTOINCREMENT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `JobTypeEntity` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // This bookkeeping table holds the schema identity string. Its row id is fixed, so INSERT
        // OR REPLACE always leaves exactly one row, overwriting any earlier string instead of
        // adding a second.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored string must equal the identity string given to RoomOpenHelper with the
        // delegate. If a later open finds a different stored value, it refuses the file rather
        // than read tables whose shape may differ.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '84410799fadf3d9b3696584457144c50')");
      }

      // Runs when RoomOpenHelper falls back to destroying the data, for example when no migration
      // reaches version 38 and destructive fallback is allowed. createAllTables runs afterwards.
      // DROP TABLE IF EXISTS keeps a file that never had one of these tables from failing the
      // step.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `CheckIn`");
        _db.execSQL("DROP TABLE IF EXISTS `Job`");
        _db.execSQL("DROP TABLE IF EXISTS `Poi`");
        _db.execSQL("DROP TABLE IF EXISTS `PoiGroup`");
        _db.execSQL("DROP TABLE IF EXISTS `PoiImage`");
        _db.execSQL("DROP TABLE IF EXISTS `RetryEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `UserStatus`");
        _db.execSQL("DROP TABLE IF EXISTS `UserStatusRecord`");
        _db.execSQL("DROP TABLE IF EXISTS `JobStatus`");
        _db.execSQL("DROP TABLE IF EXISTS `CustomEventReasonEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `CustomEventEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `UserEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `FormPictureInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `PendingForm`");
        _db.execSQL("DROP TABLE IF EXISTS `DataConsumptionItem`");
        _db.execSQL("DROP TABLE IF EXISTS `JobTypeEntity`");
        // Callbacks hear about the destructive step only after all sixteen tables are gone, and in
        // registration order. mCallbacks may be null when none were registered, hence the guard.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs only for a newly created file, after createAllTables has built the tables and stored
      // the identity. Callbacks can therefore write into a complete schema, for example to seed
      // rows.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on each open, once creation or migration and validation have finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open connection is recorded on the database object first, so code reached from the
        // tracker setup or from the callbacks finds it there.
        mDatabase = _db;
        // Prepares change tracking on this connection ahead of the open callbacks, so tracking is
        // in place by the time they can write.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before any migration step and removes the sync triggers that Room keeps for FTS
      // tables, so migrations can alter tables without those triggers firing.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Rebuilds, table by table, the shape the code expects and compares it with what
      // TableInfo.read finds in the file. Checking stops at the first table that differs, so the
      // failure names only that table, and tables later in the order go unexamined. A false result
      // makes RoomOpenHelper abort the open with this message, rather than letting DAOs query
      // columns that may be absent or typed differently.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity of 19 equals the column count below. Each TableInfo.Column takes the name,
        // declared type, NOT NULL flag, position in the primary key (0 when not part of it),
        // default value, and where the description came from.
        final HashMap<String, TableInfo.Column> _columnsCheckIn = new HashMap<String, TableInfo.Column>(19);
        // id is the key column (position 1) yet is flagged nullable, matching its declaration
        // without NOT NULL. Setting the flag to true here would make the comparison fail on every
        // file built by createAllTables.
        _columnsCheckIn.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCheckIn.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCheckIn.put("poiId", new TableInfo.Column("poiId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCheckIn.put("poiIdLocal", new TableInfo.Column("poiIdLocal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCheckIn.put("poiName", new TableInfo.Column("poiName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCheckIn.put("poiGroupId", new TableInfo.Column("poiGroupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCheckIn.put("poiGroupLocalId", new TableInfo.Column("poiGroupLocalId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCheckIn.put("poiGroupName", new TableInfo.Column("poiGroupName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCheckIn.put("locationLatitude", new TableInfo.Column("locationLatitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCheckIn.put("locationLongitude", new TableInfo.Column("locationLongitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCheckIn.put("locationAccuracy", new TableInfo.Column("locationAccuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCheckIn.put("locationBearing", new TableInfo.Column("locationBearing", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCheckIn.put("locationSpeed", new TableInfo.Column("locationSpeed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCheckIn.put("photoPath", new TableInfo.Column("photoPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCheckIn.put("signatureUriPath", new TableInfo.Column("signatureUriPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCheckIn.put("comment", new TableInfo.Column("comment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCheckIn.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCheckIn.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCheckIn.put("guid", new TableInfo.Column("guid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // CheckIn has no foreign keys and no indices, so both sets stay empty to match its CREATE
        // TABLE statement.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCheckIn = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCheckIn = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCheckIn = new TableInfo("CheckIn", _columnsCheckIn, _foreignKeysCheckIn, _indicesCheckIn);
        // Reads the live description of the table, with its columns, foreign keys and indices,
        // from the open file.
        final TableInfo _existingCheckIn = TableInfo.read(_db, "CheckIn");
        // equals compares the column set, foreign keys and indices, so one differing name, type,
        // NOT NULL flag or key position makes the whole table fail.
        if (!_infoCheckIn.equals(_existingCheckIn)) {
          // The message pairs the model class with the expected and found descriptions, so the
          // mismatching column can be located by comparing the two blocks.
          return new RoomOpenHelper.ValidationResult(false, "CheckIn(com.obvobex.info.androidtracker.db.CheckIn).\n"
                  + " Expected:\n" + _infoCheckIn + "\n"
                  + " Found:\n" + _existingCheckIn);
        }
        // Job has 32 columns, matching the capacity hint. Only localId takes part in the primary
        // key.
        final HashMap<String, TableInfo.Column> _columnsJob = new HashMap<String, TableInfo.Column>(32);
        // Unlike CheckIn's id, localId is both the key and NOT NULL, so the flag here is true.
        _columnsJob.put("localId", new TableInfo.Column("localId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("id", new TableInfo.Column("id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("clientId", new TableInfo.Column("clientId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("creationDateTime", new TableInfo.Column("creationDateTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("objective", new TableInfo.Column("objective", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("createdBy", new TableInfo.Column("createdBy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("assignedUserId", new TableInfo.Column("assignedUserId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("startDay", new TableInfo.Column("startDay", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("startDateTime", new TableInfo.Column("startDateTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("endDateTime", new TableInfo.Column("endDateTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("poiId", new TableInfo.Column("poiId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("localPoiId", new TableInfo.Column("localPoiId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("contactName", new TableInfo.Column("contactName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("contactEmail", new TableInfo.Column("contactEmail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("phoneNumber", new TableInfo.Column("phoneNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("formIds", new TableInfo.Column("formIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("closedDateTime", new TableInfo.Column("closedDateTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("lastStatusChangeDate", new TableInfo.Column("lastStatusChangeDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("latestLocation", new TableInfo.Column("latestLocation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("pendingUpdate", new TableInfo.Column("pendingUpdate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // trackerEventId is NOT NULL in Job but nullable in UserStatusRecord; each table's entry
        // must follow its own declaration.
        _columnsJob.put("trackerEventId", new TableInfo.Column("trackerEventId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("calendarEventComposedId", new TableInfo.Column("calendarEventComposedId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("updatesPending", new TableInfo.Column("updatesPending", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("jobTypeId", new TableInfo.Column("jobTypeId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("customFields", new TableInfo.Column("customFields", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("recurrenceFrequency", new TableInfo.Column("recurrenceFrequency", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("recurrenceInterval", new TableInfo.Column("recurrenceInterval", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("recurrenceEndDate", new TableInfo.Column("recurrenceEndDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJob.put("recurrenceExceptions", new TableInfo.Column("recurrenceExceptions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJob = new HashSet<TableInfo.ForeignKey>(0);
        // One index is expected for Job, while foreign keys stay empty.
        final HashSet<TableInfo.Index> _indicesJob = new HashSet<TableInfo.Index>(1);
        // One unique index on id in ascending order. The name, the uniqueness flag, the column
        // list and the order must all agree with the CREATE UNIQUE INDEX statement for validation
        // to pass.
        _indicesJob.add(new TableInfo.Index("index_Job_id", true, Arrays.asList("id"), Arrays.asList("ASC")));
        final TableInfo _infoJob = new TableInfo("Job", _columnsJob, _foreignKeysJob, _indicesJob);
        final TableInfo _existingJob = TableInfo.read(_db, "Job");
        if (!_infoJob.equals(_existingJob)) {
          return new RoomOpenHelper.ValidationResult(false, "Job(com.obvobex.info.androidtracker.models.JobEntity).\n"
                  + " Expected:\n" + _infoJob + "\n"
                  + " Found:\n" + _existingJob);
        }
        // Poi has 22 columns with localId as the sole key column. serverId is nullable but covered
        // by a unique index.
        final HashMap<String, TableInfo.Column> _columnsPoi = new HashMap<String, TableInfo.Column>(22);
        _columnsPoi.put("localId", new TableInfo.Column("localId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoi.put("serverId", new TableInfo.Column("serverId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoi.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoi.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoi.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoi.put("radius", new TableInfo.Column("radius", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoi.put("isRound", new TableInfo.Column("isRound", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoi.put("localGroupId", new TableInfo.Column("localGroupId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoi.put("serverGroupId", new TableInfo.Column("serverGroupId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoi.put("corners", new TableInfo.Column("corners", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoi.put("area", new TableInfo.Column("area", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoi.put("remoteId", new TableInfo.Column("remoteId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoi.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoi.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoi.put("contact", new TableInfo.Column("contact", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoi.put("customFields", new TableInfo.Column("customFields", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoi.put("southWestLatitude", new TableInfo.Column("southWestLatitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoi.put("southWestLongitude", new TableInfo.Column("southWestLongitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoi.put("northEastLatitude", new TableInfo.Column("northEastLatitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoi.put("northEastLongitude", new TableInfo.Column("northEastLongitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoi.put("eventId", new TableInfo.Column("eventId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoi.put("useAsAddress", new TableInfo.Column("useAsAddress", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPoi = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPoi = new HashSet<TableInfo.Index>(1);
        // Expects index_Poi_serverId as unique over serverId ascending. Renaming the index in
        // either place breaks validation for the Poi table.
        _indicesPoi.add(new TableInfo.Index("index_Poi_serverId", true, Arrays.asList("serverId"), Arrays.asList("ASC")));
        final TableInfo _infoPoi = new TableInfo("Poi", _columnsPoi, _foreignKeysPoi, _indicesPoi);
        final TableInfo _existingPoi = TableInfo.read(_db, "Poi");
        if (!_infoPoi.equals(_existingPoi)) {
          return new RoomOpenHelper.ValidationResult(false, "Poi(com.obvobex.info.androidtracker.library.Poi).\n"
                  + " Expected:\n" + _infoPoi + "\n"
                  + " Found:\n" + _existingPoi);
        }
        // PoiGroup has five columns. name and color are required, while serverId and eventId may
        // be NULL.
        final HashMap<String, TableInfo.Column> _columnsPoiGroup = new HashMap<String, TableInfo.Column>(5);
        _columnsPoiGroup.put("localId", new TableInfo.Column("localId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoiGroup.put("serverId", new TableInfo.Column("serverId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoiGroup.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoiGroup.put("color", new TableInfo.Column("color", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoiGroup.put("eventId", new TableInfo.Column("eventId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPoiGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPoiGroup = new HashSet<TableInfo.Index>(1);
        // Expects the single unique serverId index created alongside the PoiGroup table.
        _indicesPoiGroup.add(new TableInfo.Index("index_PoiGroup_serverId", true, Arrays.asList("serverId"), Arrays.asList("ASC")));
        final TableInfo _infoPoiGroup = new TableInfo("PoiGroup", _columnsPoiGroup, _foreignKeysPoiGroup, _indicesPoiGroup);
        final TableInfo _existingPoiGroup = TableInfo.read(_db, "PoiGroup");
        if (!_infoPoiGroup.equals(_existingPoiGroup)) {
          return new RoomOpenHelper.ValidationResult(false, "PoiGroup(com.obvobex.info.androidtracker.library.PoiGroup).\n"
                  + " Expected:\n" + _infoPoiGroup + "\n"
                  + " Found:\n" + _existingPoiGroup);
        }
        // PoiImage has seven columns and expects no index and no foreign key.
        final HashMap<String, TableInfo.Column> _columnsPoiImage = new HashMap<String, TableInfo.Column>(7);
        _columnsPoiImage.put("localId", new TableInfo.Column("localId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // The map key and the column name both use serverID with a capital D. Using serverId here
        // would fail the comparison, because column names must match.
        _columnsPoiImage.put("serverID", new TableInfo.Column("serverID", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoiImage.put("uri", new TableInfo.Column("uri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoiImage.put("localPoiId", new TableInfo.Column("localPoiId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoiImage.put("poiId", new TableInfo.Column("poiId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoiImage.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoiImage.put("isRemoved", new TableInfo.Column("isRemoved", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPoiImage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPoiImage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPoiImage = new TableInfo("PoiImage", _columnsPoiImage, _foreignKeysPoiImage, _indicesPoiImage);
        final TableInfo _existingPoiImage = TableInfo.read(_db, "PoiImage");
        if (!_infoPoiImage.equals(_existingPoiImage)) {
          return new RoomOpenHelper.ValidationResult(false, "PoiImage(com.obvobex.info.androidtracker.db.PoiImage).\n"
                  + " Expected:\n" + _infoPoiImage + "\n"
                  + " Found:\n" + _existingPoiImage);
        }
        // RetryEntity has six columns. Two of them form the key, and the two timestamps are
        // nullable.
        final HashMap<String, TableInfo.Column> _columnsRetryEntity = new HashMap<String, TableInfo.Column>(6);
        // type is position 1 and objectId position 2, the order of PRIMARY KEY(type, objectId).
        // Swapping the two numbers would make validation report a mismatch even though the same
        // two columns form the key.
        _columnsRetryEntity.put("type", new TableInfo.Column("type", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRetryEntity.put("objectId", new TableInfo.Column("objectId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRetryEntity.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRetryEntity.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRetryEntity.put("firstTryTimestamp", new TableInfo.Column("firstTryTimestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRetryEntity.put("lastTryTimestamp", new TableInfo.Column("lastTryTimestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRetryEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRetryEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRetryEntity = new TableInfo("RetryEntity", _columnsRetryEntity, _foreignKeysRetryEntity, _indicesRetryEntity);
        final TableInfo _existingRetryEntity = TableInfo.read(_db, "RetryEntity");
        if (!_infoRetryEntity.equals(_existingRetryEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "RetryEntity(com.obvobex.info.androidtracker.db.RetryEntity).\n"
                  + " Expected:\n" + _infoRetryEntity + "\n"
                  + " Found:\n" + _existingRetryEntity);
        }
        // UserStatus has six columns, with serverId as the only key column and NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsUserStatus = new HashMap<String, TableInfo.Column>(6);
        _columnsUserStatus.put("serverId", new TableInfo.Column("serverId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStatus.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStatus.put("color", new TableInfo.Column("color", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStatus.put("working", new TableInfo.Column("working", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStatus.put("poiIds", new TableInfo.Column("poiIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStatus.put("poiGroupIds", new TableInfo.Column("poiGroupIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserStatus = new TableInfo("UserStatus", _columnsUserStatus, _foreignKeysUserStatus, _indicesUserStatus);
        final TableInfo _existingUserStatus = TableInfo.read(_db, "UserStatus");
        if (!_infoUserStatus.equals(_existingUserStatus)) {
          return new RoomOpenHelper.ValidationResult(false, "UserStatus(com.obvobex.info.androidtracker.models.UserStatus).\n"
                  + " Expected:\n" + _infoUserStatus + "\n"
                  + " Found:\n" + _existingUserStatus);
        }
        // UserStatusRecord has nine columns, with localId as the key. Only trackerEventId may be
        // NULL.
        final HashMap<String, TableInfo.Column> _columnsUserStatusRecord = new HashMap<String, TableInfo.Column>(9);
        _columnsUserStatusRecord.put("localId", new TableInfo.Column("localId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStatusRecord.put("userStatusId", new TableInfo.Column("userStatusId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStatusRecord.put("prevStatusId", new TableInfo.Column("prevStatusId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStatusRecord.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStatusRecord.put("color", new TableInfo.Column("color", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStatusRecord.put("working", new TableInfo.Column("working", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStatusRecord.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Nullable here, unlike Job's trackerEventId.
        _columnsUserStatusRecord.put("trackerEventId", new TableInfo.Column("trackerEventId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStatusRecord.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserStatusRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserStatusRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserStatusRecord = new TableInfo("UserStatusRecord", _columnsUserStatusRecord, _foreignKeysUserStatusRecord, _indicesUserStatusRecord);
        final TableInfo _existingUserStatusRecord = TableInfo.read(_db, "UserStatusRecord");
        if (!_infoUserStatusRecord.equals(_existingUserStatusRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "UserStatusRecord(com.obvobex.info.androidtracker.models.UserStatusRecord).\n"
                  + " Expected:\n" + _infoUserStatusRecord + "\n"
                  + " Found:\n" + _existingUserStatusRecord);
        }
        // JobStatus has seven columns, with id as the key. jobTypeIds and userGroupIds may be
        // NULL.
        final HashMap<String, TableInfo.Column> _columnsJobStatus = new HashMap<String, TableInfo.Column>(7);
        _columnsJobStatus.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobStatus.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobStatus.put("color", new TableInfo.Column("color", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobStatus.put("workflowRole", new TableInfo.Column("workflowRole", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The map key and column name are the bare word index. Quoting is needed only in SQL text,
        // not in this description.
        _columnsJobStatus.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobStatus.put("jobTypeIds", new TableInfo.Column("jobTypeIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobStatus.put("userGroupIds", new TableInfo.Column("userGroupIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJobStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJobStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJobStatus = new TableInfo("JobStatus", _columnsJobStatus, _foreignKeysJobStatus, _indicesJobStatus);
        final TableInfo _existingJobStatus = TableInfo.read(_db, "JobStatus");
        if (!_infoJobStatus.equals(_existingJobStatus)) {
          return new RoomOpenHelper.ValidationResult(false, "JobStatus(com.obvobex.info.androidtracker.jobs.entities.JobStatusEntity).\n"
                  + " Expected:\n" + _infoJobStatus + "\n"
                  + " Found:\n" + _existingJobStatus);
        }
        // CustomEventReasonEntity has nine columns keyed by id. Only poiIds may be NULL.
        final HashMap<String, TableInfo.Column> _columnsCustomEventReasonEntity = new HashMap<String, TableInfo.Column>(9);
        _columnsCustomEventReasonEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomEventReasonEntity.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomEventReasonEntity.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomEventReasonEntity.put("iconId", new TableInfo.Column("iconId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomEventReasonEntity.put("iconColor", new TableInfo.Column("iconColor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomEventReasonEntity.put("poiIds", new TableInfo.Column("poiIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomEventReasonEntity.put("requiredFormIds", new TableInfo.Column("requiredFormIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomEventReasonEntity.put("requirePhoto", new TableInfo.Column("requirePhoto", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomEventReasonEntity.put("requireSignature", new TableInfo.Column("requireSignature", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCustomEventReasonEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCustomEventReasonEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCustomEventReasonEntity = new TableInfo("CustomEventReasonEntity", _columnsCustomEventReasonEntity, _foreignKeysCustomEventReasonEntity, _indicesCustomEventReasonEntity);
        final TableInfo _existingCustomEventReasonEntity = TableInfo.read(_db, "CustomEventReasonEntity");
        if (!_infoCustomEventReasonEntity.equals(_existingCustomEventReasonEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "CustomEventReasonEntity(com.obvobex.info.androidtracker.db.CustomEventReasonEntity).\n"
                  + " Expected:\n" + _infoCustomEventReasonEntity + "\n"
                  + " Found:\n" + _existingCustomEventReasonEntity);
        }
        // CustomEventEntity has 19 columns, the same count as CheckIn, though the set differs by
        // reasonId in place of type and by signaturePath in place of signatureUriPath.
        final HashMap<String, TableInfo.Column> _columnsCustomEventEntity = new HashMap<String, TableInfo.Column>(19);
        // Here the key is NOT NULL, so the flag is true. CheckIn's id, declared without NOT NULL,
        // is expected as nullable.
        _columnsCustomEventEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomEventEntity.put("reasonId", new TableInfo.Column("reasonId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomEventEntity.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The poi and group columns are nullable here, while the same-named columns in CheckIn are
        // NOT NULL.
        _columnsCustomEventEntity.put("poiId", new TableInfo.Column("poiId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomEventEntity.put("poiIdLocal", new TableInfo.Column("poiIdLocal", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomEventEntity.put("poiName", new TableInfo.Column("poiName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomEventEntity.put("poiGroupId", new TableInfo.Column("poiGroupId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomEventEntity.put("poiGroupLocalId", new TableInfo.Column("poiGroupLocalId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomEventEntity.put("poiGroupName", new TableInfo.Column("poiGroupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomEventEntity.put("locationLatitude", new TableInfo.Column("locationLatitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomEventEntity.put("locationLongitude", new TableInfo.Column("locationLongitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomEventEntity.put("locationAccuracy", new TableInfo.Column("locationAccuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomEventEntity.put("locationBearing", new TableInfo.Column("locationBearing", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomEventEntity.put("locationSpeed", new TableInfo.Column("locationSpeed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomEventEntity.put("photoPath", new TableInfo.Column("photoPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomEventEntity.put("signaturePath", new TableInfo.Column("signaturePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomEventEntity.put("comment", new TableInfo.Column("comment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomEventEntity.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomEventEntity.put("guid", new TableInfo.Column("guid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCustomEventEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCustomEventEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCustomEventEntity = new TableInfo("CustomEventEntity", _columnsCustomEventEntity, _foreignKeysCustomEventEntity, _indicesCustomEventEntity);
        final TableInfo _existingCustomEventEntity = TableInfo.read(_db, "CustomEventEntity");
        if (!_infoCustomEventEntity.equals(_existingCustomEventEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "CustomEventEntity(com.obvobex.info.androidtracker.db.CustomEventEntity).\n"
                  + " Expected:\n" + _infoCustomEventEntity + "\n"
                  + " Found:\n" + _existingCustomEventEntity);
        }
        // UserEntity has eight columns. Only id, the key, is NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsUserEntity = new HashMap<String, TableInfo.Column>(8);
        _columnsUserEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserEntity.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserEntity.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserEntity.put("pictureUrl", new TableInfo.Column("pictureUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserEntity.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserEntity.put("mobile", new TableInfo.Column("mobile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserEntity.put("groupIds", new TableInfo.Column("groupIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserEntity = new TableInfo("UserEntity", _columnsUserEntity, _foreignKeysUserEntity, _indicesUserEntity);
        final TableInfo _existingUserEntity = TableInfo.read(_db, "UserEntity");
        if (!_infoUserEntity.equals(_existingUserEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "UserEntity(com.obvobex.info.androidtracker.db.UserEntity).\n"
                  + " Expected:\n" + _infoUserEntity + "\n"
                  + " Found:\n" + _existingUserEntity);
        }
        // FormPictureInfo has five columns, all NOT NULL, keyed by id.
        final HashMap<String, TableInfo.Column> _columnsFormPictureInfo = new HashMap<String, TableInfo.Column>(5);
        _columnsFormPictureInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormPictureInfo.put("formResponseId", new TableInfo.Column("formResponseId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormPictureInfo.put("questionId", new TableInfo.Column("questionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormPictureInfo.put("repetition", new TableInfo.Column("repetition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormPictureInfo.put("historyEventId", new TableInfo.Column("historyEventId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFormPictureInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFormPictureInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFormPictureInfo = new TableInfo("FormPictureInfo", _columnsFormPictureInfo, _foreignKeysFormPictureInfo, _indicesFormPictureInfo);
        final TableInfo _existingFormPictureInfo = TableInfo.read(_db, "FormPictureInfo");
        if (!_infoFormPictureInfo.equals(_existingFormPictureInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "FormPictureInfo(com.obvobex.info.androidtracker.db.FormPictureInfo).\n"
                  + " Expected:\n" + _infoFormPictureInfo + "\n"
                  + " Found:\n" + _existingFormPictureInfo);
        }
        // PendingForm has eleven columns keyed by id. localJobId and customEventGUID are the only
        // nullable ones.
        final HashMap<String, TableInfo.Column> _columnsPendingForm = new HashMap<String, TableInfo.Column>(11);
        _columnsPendingForm.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingForm.put("responseId", new TableInfo.Column("responseId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingForm.put("formId", new TableInfo.Column("formId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingForm.put("formTitle", new TableInfo.Column("formTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingForm.put("currentPage", new TableInfo.Column("currentPage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingForm.put("responses", new TableInfo.Column("responses", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingForm.put("localJobId", new TableInfo.Column("localJobId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingForm.put("customEventGUID", new TableInfo.Column("customEventGUID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingForm.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingForm.put("completed", new TableInfo.Column("completed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingForm.put("readyToSend", new TableInfo.Column("readyToSend", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPendingForm = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPendingForm = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPendingForm = new TableInfo("PendingForm", _columnsPendingForm, _foreignKeysPendingForm, _indicesPendingForm);
        final TableInfo _existingPendingForm = TableInfo.read(_db, "PendingForm");
        if (!_infoPendingForm.equals(_existingPendingForm)) {
          return new RoomOpenHelper.ValidationResult(false, "PendingForm(com.obvobex.info.androidtracker.models.PendingForm).\n"
                  + " Expected:\n" + _infoPendingForm + "\n"
                  + " Found:\n" + _existingPendingForm);
        }
        // DataConsumptionItem has six columns, all NOT NULL, keyed by id.
        final HashMap<String, TableInfo.Column> _columnsDataConsumptionItem = new HashMap<String, TableInfo.Column>(6);
        _columnsDataConsumptionItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataConsumptionItem.put("endpoint", new TableInfo.Column("endpoint", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataConsumptionItem.put("params", new TableInfo.Column("params", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataConsumptionItem.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataConsumptionItem.put("bytes", new TableInfo.Column("bytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataConsumptionItem.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataConsumptionItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDataConsumptionItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDataConsumptionItem = new TableInfo("DataConsumptionItem", _columnsDataConsumptionItem, _foreignKeysDataConsumptionItem, _indicesDataConsumptionItem);
        final TableInfo _existingDataConsumptionItem = TableInfo.read(_db, "DataConsumptionItem");
        if (!_infoDataConsumptionItem.equals(_existingDataConsumptionItem)) {
          return new RoomOpenHelper.ValidationResult(false, "DataConsumptionItem(com.obvobex.info.androidtracker.db.DataConsumptionItem).\n"
                  + " Expected:\n" + _infoDataConsumptionItem + "\n"
                  + " Found:\n" + _existingDataConsumptionItem);
        }
        // JobTypeEntity is the last table checked, with two NOT NULL columns keyed by id.
        final HashMap<String, TableInfo.Column> _columnsJobTypeEntity = new HashMap<String, TableInfo.Column>(2);
        _columnsJobTypeEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobTypeEntity.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJobTypeEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJobTypeEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJobTypeEntity = new TableInfo("JobTypeEntity", _columnsJobTypeEntity, _foreignKeysJobTypeEntity, _indicesJobTypeEntity);
        final TableInfo _existingJobTypeEntity = TableInfo.read(_db, "JobTypeEntity");
        if (!_infoJobTypeEntity.equals(_existingJobTypeEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "JobTypeEntity(com.obvobex.info.androidtracker.db.JobTypeEntity).\n"
                  + " Expected:\n" + _infoJobTypeEntity + "\n"
                  + " Found:\n" + _existingJobTypeEntity);
        }
        // Reached only when all sixteen tables matched their expected shape.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "84410799fadf3d9b3696584457144c50", "985d93780dbb228c3bd2824f9e22ead9");
    // The configuration carries the app context, the file name from the builder and the callback
    // built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory chosen on the builder creates the helper. That helper calls back into the
    // RoomOpenHelper, and through it into the delegate, when the file is first opened.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // The tracker watches exactly the tables listed, and a table missing from this list could change
  // without notifying observers. Both maps are empty because this schema declares no FTS shadow
  // tables and no views.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CheckIn","Job","Poi","PoiGroup","PoiImage","RetryEntity","UserStatus","UserStatusRecord","JobStatus","CustomEventReasonEntity","CustomEventEntity","UserEntity","FormPictureInfo","PendingForm","DataConsumptionItem","JobTypeEntity");
  }

  // Deletes every row from the sixteen tables but keeps the tables themselves, the stored identity
  // string and the cached DAOs.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries,
    // because the deletes and the VACUUM below can take long.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Uses the database object's transaction methods rather than the connection's own, so the
      // invalidation tracker takes part and can report the cleared tables to observers once the
      // transaction ends.
      super.beginTransaction();
      // No table declares a foreign key, so the order of these deletes has no effect on the
      // outcome.
      _db.execSQL("DELETE FROM `CheckIn`");
      _db.execSQL("DELETE FROM `Job`");
      _db.execSQL("DELETE FROM `Poi`");
      _db.execSQL("DELETE FROM `PoiGroup`");
      _db.execSQL("DELETE FROM `PoiImage`");
      _db.execSQL("DELETE FROM `RetryEntity`");
      _db.execSQL("DELETE FROM `UserStatus`");
      _db.execSQL("DELETE FROM `UserStatusRecord`");
      _db.execSQL("DELETE FROM `JobStatus`");
      _db.execSQL("DELETE FROM `CustomEventReasonEntity`");
      _db.execSQL("DELETE FROM `CustomEventEntity`");
      _db.execSQL("DELETE FROM `UserEntity`");
      _db.execSQL("DELETE FROM `FormPictureInfo`");
      _db.execSQL("DELETE FROM `PendingForm`");
      _db.execSQL("DELETE FROM `DataConsumptionItem`");
      _db.execSQL("DELETE FROM `JobTypeEntity`");
      // Marks the deletes for commit. If any DELETE throws, this is skipped and endTransaction
      // rolls all of them back, leaving every table as it was.
      super.setTransactionSuccessful();
    } finally {
      // Commits or rolls back, and runs even when a delete threw.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM can't run inside a transaction. When clearAllTables itself runs inside an outer
      // transaction that is still open, the step is skipped and the freed pages stay in the file.
      if (!_db.inTransaction()) {
        // Rebuilds the file so it releases the space the deleted rows held.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation reports needing. Room uses
  // this map to match converter instances supplied on the builder to the DAOs that use them.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CheckInDao.class, CheckInDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(JobsDao.class, JobsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PoiDao.class, PoiDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PoiGroupDao.class, PoiGroupDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PoiImageDao.class, PoiImageDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RetryEntityDao.class, RetryEntityDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserStatusDao.class, UserStatusDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserStatusRecordDao.class, UserStatusRecordDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(JobStatusesDao.class, JobStatusesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CustomEventReasonsDao.class, CustomEventReasonsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CustomEventsDao.class, CustomEventsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UsersDao.class, UsersDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FormPictureInfoDao.class, FormPictureInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PendingFormDao.class, PendingFormDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DataConsumptionDao.class, DataConsumptionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(JobTypesDao.class, JobTypesDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No auto-migration specs are required, so the returned set is empty.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // No auto-migrations are contributed from here. Version changes therefore rely on migrations or
  // fallback configured on the builder. Arrays.asList over an empty array yields an empty
  // fixed-size list.
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  // Uses double-checked lazy creation. The unlocked read returns the cached DAO on the common
  // path, and the second null check inside the lock stops two threads that both saw null from each
  // building one. The new DAO receives this database, through which it runs its statements.
  @Override
  public CheckInDao checkInDao() {
    if (_checkInDao != null) {
      return _checkInDao;
    } else {
      synchronized(this) {
        if(_checkInDao == null) {
          _checkInDao = new CheckInDao_Impl(this);
        }
        return _checkInDao;
      }
    }
  }

  // Every getter locks on this same object, so the first creation of one DAO waits while another
  // getter is inside its lock.
  @Override
  public JobsDao jobsDao() {
    if (_jobsDao != null) {
      return _jobsDao;
    } else {
      synchronized(this) {
        if(_jobsDao == null) {
          _jobsDao = new JobsDao_Impl(this);
        }
        return _jobsDao;
      }
    }
  }

  // Builds the implementation from the library package, bound to this database.
  @Override
  public PoiDao poiDao() {
    if (_poiDao != null) {
      return _poiDao;
    } else {
      synchronized(this) {
        if(_poiDao == null) {
          _poiDao = new PoiDao_Impl(this);
        }
        return _poiDao;
      }
    }
  }

  // Returns the field read under the lock, so a caller that lost the race gets the instance that
  // won.
  @Override
  public PoiGroupDao poiGroupDao() {
    if (_poiGroupDao != null) {
      return _poiGroupDao;
    } else {
      synchronized(this) {
        if(_poiGroupDao == null) {
          _poiGroupDao = new PoiGroupDao_Impl(this);
        }
        return _poiGroupDao;
      }
    }
  }

  // Once set, the field is never reassigned, so every later call returns on the unlocked branch.
  @Override
  public PoiImageDao poiImageDao() {
    if (_poiImageDao != null) {
      return _poiImageDao;
    } else {
      synchronized(this) {
        if(_poiImageDao == null) {
          _poiImageDao = new PoiImageDao_Impl(this);
        }
        return _poiImageDao;
      }
    }
  }

  // The returned instance lives as long as this database object and is shared by all callers.
  @Override
  public RetryEntityDao retryEntityDao() {
    if (_retryEntityDao != null) {
      return _retryEntityDao;
    } else {
      synchronized(this) {
        if(_retryEntityDao == null) {
          _retryEntityDao = new RetryEntityDao_Impl(this);
        }
        return _retryEntityDao;
      }
    }
  }

  // Calls made before the first creation finishes wait on the lock rather than building a second
  // instance.
  @Override
  public UserStatusDao userStatusDao() {
    if (_userStatusDao != null) {
      return _userStatusDao;
    } else {
      synchronized(this) {
        if(_userStatusDao == null) {
          _userStatusDao = new UserStatusDao_Impl(this);
        }
        return _userStatusDao;
      }
    }
  }

  // Follows the same pattern; the null check outside the lock costs only a volatile read after the
  // first call.
  @Override
  public UserStatusRecordDao userStatusRecordDao() {
    if (_userStatusRecordDao != null) {
      return _userStatusRecordDao;
    } else {
      synchronized(this) {
        if(_userStatusRecordDao == null) {
          _userStatusRecordDao = new UserStatusRecordDao_Impl(this);
        }
        return _userStatusRecordDao;
      }
    }
  }

  // Creates JobStatusesDao_Impl on first request and keeps it in the field described above.
  @Override
  public JobStatusesDao jobStatusesDao() {
    if (_jobStatusesDao != null) {
      return _jobStatusesDao;
    } else {
      synchronized(this) {
        if(_jobStatusesDao == null) {
          _jobStatusesDao = new JobStatusesDao_Impl(this);
        }
        return _jobStatusesDao;
      }
    }
  }

  // Shares the lock on this with the other fifteen getters.
  @Override
  public CustomEventReasonsDao customEventReasonsDao() {
    if (_customEventReasonsDao != null) {
      return _customEventReasonsDao;
    } else {
      synchronized(this) {
        if(_customEventReasonsDao == null) {
          _customEventReasonsDao = new CustomEventReasonsDao_Impl(this);
        }
        return _customEventReasonsDao;
      }
    }
  }

  // The accessor name is singular, but it returns and caches a CustomEventsDao.
  @Override
  public CustomEventsDao customEventDao() {
    if (_customEventsDao != null) {
      return _customEventsDao;
    } else {
      synchronized(this) {
        if(_customEventsDao == null) {
          _customEventsDao = new CustomEventsDao_Impl(this);
        }
        return _customEventsDao;
      }
    }
  }

  // On a second call the outer check sees the cached value, and no lock is taken.
  @Override
  public UsersDao usersDao() {
    if (_usersDao != null) {
      return _usersDao;
    } else {
      synchronized(this) {
        if(_usersDao == null) {
          _usersDao = new UsersDao_Impl(this);
        }
        return _usersDao;
      }
    }
  }

  // The inner check repeats the outer one because another thread may have filled the field between
  // the two.
  @Override
  public FormPictureInfoDao formPictureInfoDao() {
    if (_formPictureInfoDao != null) {
      return _formPictureInfoDao;
    } else {
      synchronized(this) {
        if(_formPictureInfoDao == null) {
          _formPictureInfoDao = new FormPictureInfoDao_Impl(this);
        }
        return _formPictureInfoDao;
      }
    }
  }

  // The instance is tied to this database object and is not rebuilt after clearAllTables.
  @Override
  public PendingFormDao pendingFormDao() {
    if (_pendingFormDao != null) {
      return _pendingFormDao;
    } else {
      synchronized(this) {
        if(_pendingFormDao == null) {
          _pendingFormDao = new PendingFormDao_Impl(this);
        }
        return _pendingFormDao;
      }
    }
  }

  // Creates DataConsumptionDao_Impl with this database on first use and returns the cached one
  // afterwards.
  @Override
  public DataConsumptionDao dataConsumptionDao() {
    if (_dataConsumptionDao != null) {
      return _dataConsumptionDao;
    } else {
      synchronized(this) {
        if(_dataConsumptionDao == null) {
          _dataConsumptionDao = new DataConsumptionDao_Impl(this);
        }
        return _dataConsumptionDao;
      }
    }
  }

  // This is the last of the sixteen getters, one for each table listed in
  // createInvalidationTracker.
  @Override
  public JobTypesDao jobTypesDao() {
    if (_jobTypesDao != null) {
      return _jobTypesDao;
    } else {
      synchronized(this) {
        if(_jobTypesDao == null) {
          _jobTypesDao = new JobTypesDao_Impl(this);
        }
        return _jobTypesDao;
      }
    }
  }
}
