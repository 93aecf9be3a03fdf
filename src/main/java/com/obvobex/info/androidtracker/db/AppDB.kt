/*
 * Declares the app's Room database: the entity list and schema version in the annotation, one DAO
 * accessor per data area, a cleanup routine that passes a three-month cutoff to the job and
 * data-usage DAOs, and a process-wide singleton built on first request. When an older database
 * file is opened, Room runs the Migration objects returned by migrations() in order, from the
 * stored version up to 38. Most steps add a column or create a table and tolerate the change
 * already being present, either by probing the columns first or by catching SQLiteException. A few
 * steps rebuild a table inside the private transaction helper, and MIGRATION_18_19 also copies
 * POIs and groups out of a separate, older TrackerDB database.
 */
package com.obvobex.info.androidtracker.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.DatabaseUtils
import androidx.annotation.VisibleForTesting
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.google.android.gms.maps.model.LatLng
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.db.converters.RetryEntityConverter
import com.obvobex.info.androidtracker.jobs.entities.JobStatusEntity
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.library.PoiGroup
import com.obvobex.info.androidtracker.models.JobEntity
import com.obvobex.info.androidtracker.models.PendingForm
import com.obvobex.info.androidtracker.models.UserStatus
import com.obvobex.info.androidtracker.models.UserStatusRecord
import com.obvobex.info.androidtracker.library.PoiDao
import com.obvobex.info.androidtracker.library.PoiGroupDao
import info.obvobex.lib.pois.utils.PoiUtils
import org.joda.time.LocalDate

/**
 * The version here and DB_VERSION in the companion are both 38 and are kept equal by hand. A
 * schema change needs both raised and a new Migration appended to migrations(). The builder sets
 * no destructive fallback, so without that Migration Room cannot find an upgrade path for existing
 * installs and fails when it opens the database. exportSchema = false means no schema JSON is
 * written at build time, so the SQL strings below are the only record of each past schema.
 */
@Database(
    entities = [
        CheckIn::class,
        JobEntity::class,
        JobStatusEntity::class,
        Poi::class,
        PoiGroup::class,
        PoiImage::class,
        RetryEntity::class,
        UserEntity::class,
        UserStatus::class,
        UserStatusRecord::class,
        CustomEventReasonEntity::class,
        CustomEventEntity::class,
        FormPictureInfo::class,
        PendingForm::class,
        DataConsumptionItem::class,
        JobTypeEntity::class
    ],
    version = 38,
    exportSchema = false
)
/**
 * Room generates the concrete subclass at build time. Callers obtain the instance through
 * getInstance rather than building their own, so one set of connections serves the whole process
 * and the migration chain is registered once.
 */
abstract class AppDB : RoomDatabase() {

    /**
     * Each abstract accessor is implemented by Room's generated code, and every DAO works on this
     * database's connections. That is why cleanup can call two DAOs one after the other and both
     * act on the same file.
     */
    abstract fun jobsDao(): JobsDao

    abstract fun checkInDao(): CheckInDao

    abstract fun jobStatusesDao(): JobStatusesDao

    abstract fun customEventDao(): CustomEventsDao

    abstract fun customEventReasonsDao(): CustomEventReasonsDao

    abstract fun poiDao(): PoiDao

    abstract fun poiGroupDao(): PoiGroupDao

    abstract fun poiImageDao(): PoiImageDao

    abstract fun retryEntityDao(): RetryEntityDao

    abstract fun usersDao(): UsersDao

    abstract fun userStatusDao(): UserStatusDao

    abstract fun userStatusRecordDao(): UserStatusRecordDao

    abstract fun formPictureInfoDao(): FormPictureInfoDao

    abstract fun pendingFormDao(): PendingFormDao

    abstract fun dataConsumptionDao(): DataConsumptionDao

    abstract fun jobTypesDao(): JobTypesDao


    /**
     * Computes one cutoff, the current local date minus three months, and hands it to two DAOs in
     * different forms. Joda clamps the day when the target month is shorter than the current one.
     * Jobs receive the cutoff as a "yyyy-MM-dd" string, while data-usage rows receive the epoch
     * milliseconds of that day's local midnight through toDate(). The two calls are separate
     * statements with no enclosing transaction, so if the second throws, the first has already
     * taken effect.
     */
    fun cleanup() {
        val monthsBack = LocalDate.now().minusMonths(3)
        jobsDao().deleteOlderThan(monthsBack.toString("yyyy-MM-dd"))

        // Delete data usage records older than 3 months
        dataConsumptionDao().deleteOlderThan(monthsBack.toDate().time)
    }

    companion object {

        const val DB_VERSION = 38
        /**
         * Room resolves this name inside the app's databases directory. Changing it would make
         * Room create a new, empty database at version 38 instead of upgrading the existing file
         * through the migrations.
         */
        private const val DATABASE_NAME = "app_db.db"

        @Volatile
        private var appDB: AppDB? = null

        /**
         * Uses double-checked locking. The unsynchronized elvis check returns at once when the
         * instance already exists. Otherwise the thread takes initLock and checks again, so two
         * threads racing on first use build only one database. The application context is used
         * both for the builder and for MIGRATION_18_19, so keeping the singleton alive does not
         * hold on to an Activity. Room opens the file lazily, so the migrations run on the first
         * database access, not inside build().
         */
        fun getInstance(context: Context): AppDB {
            appDB ?: synchronized(initLock) {
                if (appDB == null) {
                    appDB = Room.databaseBuilder(
                        context.applicationContext,
                        AppDB::class.java,
                        DATABASE_NAME
                    )
                        .addMigrations(*migrations(context.applicationContext))
                        .build()
                }
            }
            // The !! cannot fail here. Either the fast path saw a non-null value or the
            // synchronized block assigned one before leaving, and nothing in this class sets appDB
            // back to null.
            return appDB!!
        }

        /**
         * This property is declared after getInstance, but that order does no harm. Companion
         * properties are initialized when the companion is loaded, before any call to getInstance
         * can run.
         */
        private val initLock = Any()

        /**
         * Builds the ordered list handed to the builder, and Room picks from it the chain that
         * leads from the stored version to 38. Each entry covers one version step, so the 37
         * entries span versions 1 through 38 with no gap. All entries are companion singletons
         * except MIGRATION_18_19, which is created on each call because it needs a Context to
         * reach the older database. Any new step must be appended here as well as declared below.
         */
        @VisibleForTesting
        internal fun migrations(context: Context) = arrayOf<Migration>(
            Companion.MIGRATION_1_2,
            Companion.MIGRATION_2_3,
            Companion.MIGRATION_3_4,
            Companion.MIGRATION_4_5,
            Companion.MIGRATION_5_6,
            Companion.MIGRATION_6_7,
            Companion.MIGRATION_7_8,
            Companion.MIGRATION_8_9,
            Companion.MIGRATION_9_10,
            Companion.MIGRATION_10_11,
            Companion.MIGRATION_11_12,
            Companion.MIGRATION_12_13,
            Companion.MIGRATION_13_14,
            Companion.MIGRATION_14_15,
            Companion.MIGRATION_15_16,
            Companion.MIGRATION_16_17,
            Companion.MIGRATION_17_18,
            MIGRATION_18_19(context),
            Companion.MIGRATION_19_20,
            Companion.MIGRATION_20_21,
            Companion.MIGRATION_21_22,
            Companion.MIGRATION_22_23,
            Companion.MIGRATION_23_24,
            Companion.MIGRATION_24_25,
            Companion.MIGRATION_25_26,
            Companion.MIGRATION_26_27,
            Companion.MIGRATION_27_28,
            Companion.MIGRATION_28_29,
            Companion.MIGRATION_29_30,
            Companion.MIGRATION_30_31,
            Companion.MIGRATION_31_32,
            Companion.MIGRATION_32_33,
            Companion.MIGRATION_33_34,
            Companion.MIGRATION_34_35,
            Companion.MIGRATION_35_36,
            Companion.MIGRATION_36_37,
            Companion.MIGRATION_37_38
        )

        /**
         * Adds a guid column to CheckIn. SQLite only allows a NOT NULL column to be added when it
         * has a non-null default, so every existing row receives the empty-string default.
         */
        @VisibleForTesting
        internal val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE CheckIn ADD COLUMN guid TEXT DEFAULT \"\" NOT NULL")
            }
        }

        /**
         * Creates Job with a localId autoincrement key and all of the early columns. CREATE TABLE
         * IF NOT EXISTS leaves a Job table that already exists untouched, so MIGRATION_3_4 and
         * MIGRATION_4_5 probe for columns rather than assume this layout.
         */
        @VisibleForTesting
        internal val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS Job (" +
                        "localId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                        "id INTEGER NOT NULL, " +
                        "clientId INTEGER NOT NULL," +
                        "creationDate TEXT," +
                        "objective TEXT NOT NULL," +
                        "createdBy INTEGER NOT NULL," +
                        "status INTEGER NOT NULL," +
                        "assignedUserId INTEGER," +
                        "startDate INTEGER," +
                        "duration INTEGER," +
                        "poiId INTEGER," +
                        "localPoiId INTEGER," +
                        "formIds TEXT NOT NULL DEFAULT \"\"," +
                        "closedDate INTEGER NOT NULL DEFAULT -1," +
                        "pendingUpdate INTEGER NOT NULL DEFAULT 0," +
                        "trackerEventId INTEGER NOT NULL DEFAULT -1," +
                        "calendarEventComposedId TEXT)"
                )
            }
        }

        /**
         * Gives MIGRATION_3_4 its localId key and its localPoiId column when the existing Job
         * table lacks them.
         */
        @VisibleForTesting
        internal val MIGRATION_3_4 = object : Migration(3, 4) {
            // Staging table that holds the rebuilt Job rows until the old table is dropped and
            // this one takes the name Job.
            val JOB_AUX_TABLE_NAME = "Job2"
            // Reads one row only to inspect the column names; a LIMIT 1 cursor reports the table's
            // columns even when the table has no rows. If localId is missing, Job is rebuilt as
            // Job2 with an autoincrement localId: rows are copied, the old table is dropped and
            // Job2 is renamed, all in one transaction, so a failure leaves the original Job in
            // place. The localPoiId probe reads the same cursor from before the rebuild. That
            // still gives the right answer, because the rebuilt table does not add localPoiId
            // either. A Job created by MIGRATION_2_3 already has both columns and passes through
            // unchanged.
            override fun migrate(database: SupportSQLiteDatabase) {
                database.query("SELECT * FROM Job LIMIT 1").apply {
                    if (null != this) {
                        if (getColumnIndex("localId") == -1) {
                            val JOB_TABLE_NAME = "Job"
                            val insertColumns =
                                "(id, clientId, creationDate , objective, createdBy, status, assignedUserId , startDate, duration, poiId, formIds, closedDate, pendingUpdate, trackerEventId)"
                            database.transaction {
                                //recreate table with an autogenerated localId primary key
                                execSQL(
                                    "CREATE TABLE IF NOT EXISTS $JOB_AUX_TABLE_NAME (" +
                                        "localId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                                        "id INTEGER NOT NULL, " +
                                        "clientId INTEGER NOT NULL," +
                                        "creationDate TEXT," +
                                        "objective TEXT NOT NULL," +
                                        "createdBy INTEGER NOT NULL," +
                                        "status INTEGER NOT NULL," +
                                        "assignedUserId INTEGER," +
                                        "startDate INTEGER," +
                                        "duration INTEGER," +
                                        "poiId INTEGER," +
                                        "formIds TEXT NOT NULL DEFAULT \"\"," +
                                        "closedDate INTEGER NOT NULL DEFAULT -1," +
                                        "pendingUpdate INTEGER NOT NULL DEFAULT 0," +
                                        "trackerEventId INTEGER NOT NULL DEFAULT -1)"
                                )
                                // SELECT * fills the 14 listed columns by position, so this copy
                                // needs the old Job table to have exactly those columns in that
                                // order. localId is not in the list, so SQLite generates a new
                                // value for each copied row.
                                execSQL("INSERT INTO $JOB_AUX_TABLE_NAME $insertColumns SELECT * FROM $JOB_TABLE_NAME")
                                //overwrite the original table
                                execSQL("DROP TABLE $JOB_TABLE_NAME")
                                // The rename comes after the drop, because ALTER TABLE ... RENAME
                                // fails while a table named Job still exists.
                                execSQL("ALTER TABLE $JOB_AUX_TABLE_NAME RENAME TO $JOB_TABLE_NAME")
                            }
                        }
                        if (getColumnIndex("localPoiId") == -1) {
                            database.execSQL("ALTER TABLE Job ADD COLUMN localPoiId INTEGER")
                        }
                        close()
                    }
                }
            }
        }

        /**
         * Adds calendarEventComposedId to Job.
         */
        @VisibleForTesting
        internal val MIGRATION_4_5 = object : Migration(4, 5) {
            // The column is added only when the probe shows it is missing. A Job table created by
            // MIGRATION_2_3 already has it and is left as it is. The cursor is closed only after
            // the check and the possible ALTER.
            override fun migrate(database: SupportSQLiteDatabase) {
                database.query("SELECT * FROM Job LIMIT 1").apply {
                    if (null != this) {
                        if (getColumnIndex("calendarEventComposedId") == -1) {
                            database.execSQL("ALTER TABLE Job ADD COLUMN calendarEventComposedId TEXT")
                        }
                        close()
                    }
                }
            }
        }

        /**
         * Creates the Poi and PoiGroup tables.
         */
        @VisibleForTesting
        internal val MIGRATION_5_6 = object : Migration(5, 6) {
            // Creates Poi keyed by id, with its geometry stored as the centre, the radius, a
            // corners string and four bounding coordinates, and PoiGroup keyed by id. Both
            // statements use IF NOT EXISTS, so running them again after a partial success changes
            // nothing.
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `Poi` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` REAL NOT NULL, `isRound` INTEGER NOT NULL, `groupID` INTEGER NOT NULL, `corners` TEXT NOT NULL, `area` REAL NOT NULL, `southWestLatitude` REAL NOT NULL, `southWestLongitude` REAL NOT NULL, `northEastLatitude` REAL NOT NULL, `northEastLongitude` REAL NOT NULL, PRIMARY KEY(`id`))"
                )

                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `PoiGroup` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `color` TEXT NOT NULL, PRIMARY KEY(`id`))"
                )
            }
        }

        /**
         * Creates the PoiImage table.
         */
        @VisibleForTesting
        internal val MIGRATION_6_7 = object : Migration(6, 7) {
            // PoiImage gets an autoincrement localId. Every other column except serverID is NOT
            // NULL, so any insert into this table must supply uri, both POI ids, status and
            // isRemoved.
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `PoiImage` " +
                        "(`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`serverID` INTEGER, " +
                        "`uri` TEXT NOT NULL, " +
                        "`localPoiId` INTEGER NOT NULL, " +
                        "`poiId` INTEGER NOT NULL, " +
                        "`status` INTEGER NOT NULL, " +
                        "`isRemoved` INTEGER NOT NULL)"
                )
            }
        }

        /**
         * Adds a description column to Job.
         */
        @VisibleForTesting
        internal val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // use closes the cursor when the block ends, including when execSQL throws. The
                // description column is added only when the probe finds it missing, so running the
                // step again leaves Job unchanged.
                database.query("SELECT * FROM Job LIMIT 1").use { cursor ->
                    if (null != cursor && cursor.getColumnIndex("description") == -1) {
                        database.execSQL(
                            "ALTER TABLE Job ADD COLUMN `description` TEXT"
                        )
                    }
                }
            }
        }

        /**
         * Rebuilds Job with date-time columns, then creates the RetryEntity table.
         */
        @VisibleForTesting
        internal val MIGRATION_8_9 = object : Migration(8, 9) {
            // Staging name for this rebuild, the same name MIGRATION_3_4 uses; the rename inside
            // the transaction frees it again.
            val JOB_AUX_TABLE_NAME = "Job2"
            // The rebuild turns the old date fields into new columns. creationDate text becomes
            // Unix seconds through strftime('%s'), and startDay is the UTC calendar day of
            // startDate read as Unix seconds. startDateTime copies startDate, endDateTime is
            // startDate + duration, and closedDate moves to closedDateTime. For example, startDate
            // 3600 with duration 1800 gives startDateTime 3600 and endDateTime 5400. id also loses
            // its NOT NULL constraint. RetryEntity is then created with a composite key of (type,
            // objectId), so each object can have at most one retry row per type.
            override fun migrate(database: SupportSQLiteDatabase) {
                database.query("SELECT * FROM Job LIMIT 1").apply {
                    if (null != this) {
                        if (getColumnIndex("startDateTime") == -1) {
                            // Rebuild the Job table, converting creationDate, startDate and duration
                            // into the new date-time columns
                            val JOB_TABLE_NAME = "Job"
                            // insertColumns and selectColumns must list the same number of entries
                            // in the same order, because INSERT ... SELECT pairs them by position.
                            // Both have 18 entries here.
                            val insertColumns =
                                "(id, clientId, creationDateTime , objective, description, createdBy, status, assignedUserId, startDay, startDateTime, endDateTime, poiId, localPoiId, formIds, closedDateTime, pendingUpdate, trackerEventId, calendarEventComposedId)"
                            val selectColumns =
                                "id, clientId, strftime('%s',creationDate), objective, description, createdBy, status, assignedUserId, strftime('%Y-%m-%d', datetime(startDate, 'unixepoch')), startDate, startDate+duration, poiId, localPoiId, formIds, closedDate, pendingUpdate, trackerEventId, calendarEventComposedId"
                            database.transaction {
                                //recreate table with an autogenerated localId primary key
                                execSQL(
                                    "CREATE TABLE IF NOT EXISTS `$JOB_AUX_TABLE_NAME` (" +
                                        "`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                                        "`id` INTEGER, " +
                                        "`clientId` INTEGER NOT NULL, " +
                                        "`creationDateTime` INTEGER, " +
                                        "`objective` TEXT NOT NULL, " +
                                        "`description` TEXT, " +
                                        "`createdBy` INTEGER NOT NULL, " +
                                        "`status` INTEGER NOT NULL, " +
                                        "`assignedUserId` INTEGER, " +
                                        "`startDay` TEXT, " +
                                        "`startDateTime` INTEGER, " +
                                        "`endDateTime` INTEGER, " +
                                        "`poiId` INTEGER, " +
                                        "`localPoiId` INTEGER, " +
                                        "`formIds` TEXT NOT NULL, " +
                                        "`closedDateTime` INTEGER, " +
                                        "`pendingUpdate` INTEGER NOT NULL, " +
                                        "`trackerEventId` INTEGER NOT NULL, " +
                                        "`calendarEventComposedId` TEXT)"
                                )
                                // A NULL startDate makes startDay, startDateTime and endDateTime
                                // NULL too, which the new nullable columns accept. creationDate
                                // text that strftime cannot parse also becomes NULL.
                                execSQL("INSERT INTO $JOB_AUX_TABLE_NAME $insertColumns SELECT $selectColumns FROM $JOB_TABLE_NAME")
                                //overwrite the original table
                                execSQL("DROP TABLE $JOB_TABLE_NAME")
                                execSQL("ALTER TABLE $JOB_AUX_TABLE_NAME RENAME TO $JOB_TABLE_NAME")
                            }
                        } else {
                            // Reached when startDateTime already exists. The rebuild is skipped,
                            // but the RetryEntity creation after this block still runs because it
                            // lies outside the probe.
                            Log.wtf("Room migration $startVersion -> $endVersion was run more then once")
                        }
                        close()
                    }
                }

                //Retry entity table
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `RetryEntity` (" +
                        "`type` INTEGER NOT NULL, " +
                        "`objectId` INTEGER NOT NULL, " +
                        "`state` INTEGER NOT NULL, " +
                        "`firstTryTimestamp` INTEGER, " +
                        "`lastTryTimestamp` INTEGER, " +
                        "PRIMARY KEY(`type`, `objectId`))"
                )
            }
        }

        /**
         * Creates the UserStatus and UserStatusRecord tables.
         */
        @VisibleForTesting
        internal val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Both tables are created in one transaction, so either both exist afterwards or
                // neither does. UserStatus is keyed by serverId, and UserStatusRecord has its own
                // autoincrement localId.
                database.transaction {
                    // User status table
                    execSQL(
                        "CREATE TABLE IF NOT EXISTS `UserStatus` (" +
                            "`serverId` INTEGER NOT NULL, " +
                            "`name` TEXT NOT NULL, " +
                            "`color` TEXT NOT NULL, " +
                            "`working` INTEGER NOT NULL, " +
                            "PRIMARY KEY(`serverId`))"
                    )

                    // User status record table
                    execSQL(
                        "CREATE TABLE IF NOT EXISTS `UserStatusRecord` (" +
                            "`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "`userStatusId` INTEGER NOT NULL, " +
                            "`prevStatusId` INTEGER NOT NULL, " +
                            "`name` TEXT NOT NULL, " +
                            "`color` TEXT NOT NULL, " +
                            "`working` INTEGER NOT NULL, " +
                            "`timestamp` INTEGER NOT NULL, " +
                            "`trackerEventId` INTEGER, " +
                            "`status` INTEGER NOT NULL)"
                    )
                }
            }
        }

        /**
         * Adds an address column to Job.
         */
        @VisibleForTesting
        internal val MIGRATION_10_11 = object : Migration(10, 11) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The column is added only when the probe shows it is missing. Otherwise
                // columnNames, the current column list, is logged for diagnosis, and the cursor is
                // closed in both cases.
                database.query("SELECT * FROM Job LIMIT 1").apply {
                    if (null != this) {
                        if (getColumnIndex("address") == -1) {
                            database.execSQL("ALTER TABLE Job ADD COLUMN `address` TEXT")
                        } else {
                            Log.wtf("MIGRATION_10_11 skipped, column already exist columns=${columnNames}")
                        }
                        close()
                    }
                }
            }
        }

        /**
         * Removes Job rows with status 0 and enforces unique job ids.
         */
        @VisibleForTesting
        internal val MIGRATION_11_12 = object : Migration(11, 12) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Copies every Job row whose status is not 0 into memory, ordered by localId,
                // deletes all rows, adds a unique index on id, and then reinserts the saved rows.
                // The index is created after the DELETE, because creating it while duplicate ids
                // exist would fail. Reinsertion follows ascending localId with CONFLICT_REPLACE,
                // so of two rows that share an id, the later one wins: rows with localId 4 and 9
                // and id 7 leave only localId 9. SQLite treats NULL values in a unique index as
                // distinct, so several rows with a NULL id all survive.
                database.transaction {
                    //Save all jobs that are not new (status=0), new jobs are dropped
                    val cursor = database.query("SELECT * FROM Job WHERE status <> 0 ORDER BY localId ASC ")
                    val jobList = mutableListOf<ContentValues>()
                    if (cursor.moveToFirst()) {
                        do {
                            val cv = ContentValues()
                            // cursorRowToContentValues copies every column, including localId, so
                            // the rows that survive keep their original localId.
                            DatabaseUtils.cursorRowToContentValues(cursor, cv)
                            jobList.add(cv)
                        } while (cursor.moveToNext())
                    }
                    // The cursor is closed before the table is emptied and rewritten, since
                    // everything needed from it is already in jobList.
                    cursor.close()
                    // delete all jobs ...
                    execSQL("DELETE FROM Job")
                    //make id unique
                    execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Job_id` ON `Job` (`id`)")
                    // and insert jobs to be saved
                    // if there are duplicate ids, other entry is replaced and deleted
                    for (contentValues in jobList) {
                        insert(
                            "Job",
                            SQLiteDatabase.CONFLICT_REPLACE,
                            contentValues
                        )
                    }
                }
            }
        }

        /**
         * This step's SQL lives in SupportForLocalPoisAndPoiGroupsMigration; this entry only
         * supplies the version pair 12 to 13 and the two table names it is given.
         */
        @VisibleForTesting
        internal val MIGRATION_12_13 = SupportForLocalPoisAndPoiGroupsMigration(12, 13, "Poi", "PoiGroup")

        /**
         * Adds a phoneNumber column to Job.
         */
        @VisibleForTesting
        internal val MIGRATION_13_14 = object : Migration(13, 14) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Same probe, add-or-log and close sequence as MIGRATION_10_11, here for
                // phoneNumber.
                database.query("SELECT * FROM Job LIMIT 1").apply {
                    if (null != this) {
                        if (getColumnIndex("phoneNumber") == -1) {
                            database.execSQL("ALTER TABLE Job ADD COLUMN `phoneNumber` TEXT")
                        } else {
                            Log.wtf("MIGRATION_13_14 skipped, column already exist columns=${columnNames}")
                        }
                        close()
                    }
                }
            }
        }

        /**
         * This step's SQL lives in SupportForRemoteIdInPoisMigration; this entry only supplies the
         * version pair 14 to 15 and the Poi table name.
         */
        @VisibleForTesting
        internal val MIGRATION_14_15 = SupportForRemoteIdInPoisMigration(14, 15, "Poi")

        /**
         * Creates the JobStatus table.
         */
        @VisibleForTesting
        internal val MIGRATION_15_16 = object : Migration(15, 16) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Creates JobStatus keyed by id. MIGRATION_19_20 later rebuilds this table without
                // clientId and with an added index column.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `JobStatus` " +
                        "(`id` INTEGER NOT NULL, `clientId` INTEGER NOT NULL, `name` TEXT NOT NULL, " +
                        "`color` TEXT NOT NULL, `workflowRole` INTEGER NOT NULL, PRIMARY KEY(`id`)" +
                        ")"
                )
            }
        }

        /**
         * Adds a lastStatusChangeDate column to Job.
         */
        @VisibleForTesting
        internal val MIGRATION_16_17 = object : Migration(16, 17) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Adds lastStatusChangeDate as a nullable INTEGER, so existing jobs read NULL
                // until they are written again. The step is skipped with a log entry when the
                // column already exists.
                database.query("SELECT * FROM Job LIMIT 1").apply {
                    if (null != this) {
                        if (getColumnIndex("lastStatusChangeDate") == -1) {
                            database.execSQL("ALTER TABLE Job ADD COLUMN `lastStatusChangeDate` INTEGER")
                        } else {
                            Log.wtf("MIGRATION_16_17 skipped, column already exist columns=${columnNames}")
                        }
                        close()
                    }
                }
            }
        }

        /**
         * Adds a latestLocation column to Job.
         */
        @VisibleForTesting
        internal val MIGRATION_17_18 = object : Migration(17, 18) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Same probe pattern for latestLocation, a nullable TEXT column, so existing rows
                // hold NULL.
                database.query("SELECT * FROM Job LIMIT 1").apply {
                    if (null != this) {
                        if (getColumnIndex("latestLocation") == -1) {
                            database.execSQL("ALTER TABLE Job ADD COLUMN `latestLocation` TEXT")
                        } else {
                            Log.wtf("MIGRATION_17_18 skipped, column already exist columns=${columnNames}")
                        }
                        close()
                    }
                }
            }
        }

        /**
         * Upgrades the POI tables to version 19 and imports POIs and groups from TrackerDB.
         */
        @VisibleForTesting
        internal class MIGRATION_18_19(val context: Context) : Migration(18, 19) {
            /**
             * Adds the version-19 columns to Poi, PoiGroup and RetryEntity, then imports rows from
             * TrackerDB's readable database. Groups are imported first, then POIs, because the
             * POIs need groupIdMap, which links old group ids to new ones. Everything runs in one
             * transaction. Existing RetryEntity rows get status 2 from the column default, and
             * existing Poi rows get type 0 and customFields '{}'. Only rows of the old poi_groups
             * and pois tables whose status column equals 2 are read.
             */
            override fun migrate(database: SupportSQLiteDatabase) {
                database.transaction {
                    //<editor-fold desc="DB schema migration to v19">
                    execSQL("ALTER TABLE Poi ADD COLUMN type INTEGER DEFAULT 0 NOT NULL")
                    execSQL("ALTER TABLE Poi ADD COLUMN address TEXT DEFAULT NULL")
                    execSQL("ALTER TABLE Poi ADD COLUMN contact TEXT DEFAULT NULL")
                    execSQL("ALTER TABLE Poi ADD COLUMN customFields TEXT DEFAULT '{}' NOT NULL")
                    execSQL("ALTER TABLE Poi ADD COLUMN eventId INTEGER DEFAULT NULL")
                    execSQL("ALTER TABLE PoiGroup ADD COLUMN eventId INTEGER DEFAULT NULL")
                    execSQL("ALTER TABLE RetryEntity ADD COLUMN status INTEGER DEFAULT 2 NOT NULL")
                    //</editor-fold>

                    //<editor-fold desc="Old DB data migration to v19">
                    val db = try {
                        // If the older database cannot be opened, the error is printed and
                        // return@transaction leaves only the lambda. The transaction helper then
                        // still marks success, so the added columns commit and the upgrade goes on
                        // with no rows imported.
                        TrackerDB.getInstance(context).readableDB
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return@transaction
                    }

                    //</editor-fold>

                    val groupIdMap = HashMap<Long, Long>()

                    // Groups migration
                    db.query(
                        "poi_groups",
                        null,
                        "status = ?",
                        arrayOf(2.toString()),
                        null,
                        null,
                        null
                    ).let { cursor ->
                        try {
                            // getColumnIndexOrThrow throws IllegalArgumentException when the old
                            // table lacks a column. The catch below then skips the whole group
                            // import, and cursor.close() still runs after the catch. Resolving
                            // every index before the loop means no group is half imported for that
                            // reason.
                            val localIdIndex = cursor.getColumnIndexOrThrow("id")
                            val serverIdIndex =
                                cursor.getColumnIndexOrThrow("server_id")
                            val groupNameIndex = cursor.getColumnIndexOrThrow("name")
                            val groupColorIndex =
                                cursor.getColumnIndexOrThrow("color")
                            val groupEventIdIndex =
                                cursor.getColumnIndexOrThrow("event_id")
                            if (cursor.moveToFirst()) {
                                do {
                                    // The old group id is the key into groupIdMap. The PoiGroup
                                    // row inserted below gets a new row id from SQLite, and that
                                    // id becomes the value. For example, an old group with id 5
                                    // that is inserted as row 12 records 5 → 12.
                                    val oldLocalId = cursor.getLong(localIdIndex)
                                    val newLocalGroupId = with(ContentValues()) {
                                        put(
                                            "serverId",
                                            cursor.getLong(serverIdIndex).negativeValueToNull()
                                        )
                                        put("name", cursor.getString(groupNameIndex))
                                        put("color", cursor.getString(groupColorIndex))
                                        put("eventId", cursor.getLong(groupEventIdIndex))
                                        // insert returns the new row id, and as the last
                                        // expression of the with block it becomes newLocalGroupId.
                                        // CONFLICT_REPLACE overwrites a row that has the same key.
                                        database.insert("PoiGroup", SQLiteDatabase.CONFLICT_REPLACE, this)
                                    }
                                    groupIdMap[oldLocalId] = newLocalGroupId
                                    // Add new retry entry
                                    with(ContentValues()) {
                                        // Each imported group also gets a RetryEntity keyed by
                                        // (POI_GROUP, new group id) with state NEW and status
                                        // PENDING, all turned into integers by
                                        // RetryEntityConverter. CONFLICT_REPLACE overwrites any
                                        // retry row that already holds that key.
                                        put("type", RetryEntityConverter().toInt(RetryEntity.Type.POI_GROUP))
                                        put("objectId", newLocalGroupId)
                                        put("state", RetryEntityConverter().toInt(RetryState.Const.NEW))
                                        put("status", RetryEntityConverter().toInt(RetryState.Status.PENDING))
                                        database.insert("RetryEntity", SQLiteDatabase.CONFLICT_REPLACE, this)
                                    }
                                } while (cursor.moveToNext())
                            } else {
                                // An old table with no matching rows is not an error; the step
                                // only logs this and goes on to the POIs.
                                Log.v("No PoiGroups to migrate")
                            }
                        } catch (e: IllegalArgumentException) {
                            // The caught exception comes from getColumnIndexOrThrow when an
                            // expected old column is missing. Printing it skips the group import
                            // without rolling back the transaction.
                            e.printStackTrace() // Old table columns not found...
                        }
                        cursor.close()
                    }

                    // POIs migration
                    db.query(
                        "pois",
                        null,
                        "status = ?",
                        arrayOf(2.toString()),
                        null,
                        null,
                        null
                    ).let { cursor ->
                        try {
                            // As with groups, every index is resolved before any row is read, so a
                            // missing old column skips the whole POI import through the catch
                            // below.
                            val localIdIndex = cursor.getColumnIndexOrThrow("id")
                            val serverIdIndex = cursor.getColumnIndexOrThrow("server_id")
                            val poiNameIndex = cursor.getColumnIndexOrThrow("name")
                            val latitudeIndex = cursor.getColumnIndexOrThrow("latitude")
                            val longitudeIndex = cursor.getColumnIndexOrThrow("longitude")
                            val radiusIndex = cursor.getColumnIndexOrThrow("radius")
                            val isRoundIndex = cursor.getColumnIndex("is_round")
                            val localGroupIdIndex =
                                cursor.getColumnIndexOrThrow("local_group_id")
                            val serverGroupIdIndex = cursor.getColumnIndexOrThrow("group_id")
                            val verticesIndex = cursor.getColumnIndexOrThrow("vertices")
                            val areaIndex = cursor.getColumnIndexOrThrow("area")
                            val remoteIdIndex = cursor.getColumnIndexOrThrow("remoteId")
                            val poiTypeIndex = cursor.getColumnIndexOrThrow("type")
                            val addressIndex = cursor.getColumnIndexOrThrow("address")
                            val contactIndex = cursor.getColumnIndexOrThrow("contact")
                            val swLatitudeIndex = cursor.getColumnIndexOrThrow("sw_latitude")
                            val swLongitudeIndex =
                                cursor.getColumnIndexOrThrow("sw_longitude")
                            val neLatitudeIndex = cursor.getColumnIndexOrThrow("ne_latitude")
                            val neLongitudeIndex =
                                cursor.getColumnIndexOrThrow("ne_longitude")
                            val poiEventIdIndex = cursor.getColumnIndexOrThrow("event_id")

                            if (cursor.moveToFirst()) {
                                do {
                                    val oldLocalId = cursor.getLong(localIdIndex)
                                    // The POI's own server id and its group's server id both go
                                    // through negativeValueToNull, so a negative old value is
                                    // stored as NULL.
                                    val serverId = cursor.getLong(serverIdIndex).negativeValueToNull()
                                    val poiName = cursor.getString(poiNameIndex)
                                    val latitude = cursor.getDouble(latitudeIndex)
                                    val longitude = cursor.getDouble(longitudeIndex)
                                    val radius = cursor.getDouble(radiusIndex)
                                    val isRound = cursor.getLong(isRoundIndex)
                                    val localGroupId = cursor.getLong(localGroupIdIndex)
                                    val groupServerId = cursor.getLong(serverGroupIdIndex).negativeValueToNull()
                                    val corners = cursor.getString(verticesIndex)
                                    val area = cursor.getDouble(areaIndex)
                                    // remoteId, address and contact are checked with isNull first,
                                    // so a NULL in the old row stays NULL in the new one.
                                    val remoteId = if (cursor.isNull(remoteIdIndex)) {
                                        null
                                    } else {
                                        cursor.getString(remoteIdIndex)
                                    }
                                    val type = cursor.getLong(poiTypeIndex)
                                    val address = if (cursor.isNull(addressIndex)) {
                                        null
                                    } else {
                                        cursor.getString(addressIndex)
                                    }
                                    val contact = if (cursor.isNull(contactIndex)) {
                                        null
                                    } else {
                                        cursor.getString(contactIndex)
                                    }
                                    val swLatitude = cursor.getDouble(swLatitudeIndex)
                                    val swLongitude = cursor.getDouble(swLongitudeIndex)
                                    val neLatitude = cursor.getDouble(neLatitudeIndex)
                                    val neLongitude = cursor.getDouble(neLongitudeIndex)
                                    val eventId = cursor.getLong(poiEventIdIndex)

                                    // Looks up the group's new local id. A group that was not
                                    // imported above is not in the map and keeps its old id: with
                                    // the map 5 → 12, local_group_id 5 becomes 12 and 8 stays 8.
                                    val localGroupIdMigrated = groupIdMap[localGroupId] ?: localGroupId

                                    Log.v("Migrating Poi(localId=$oldLocalId,serverId=$serverId,name=$poiName,eventId=$eventId)")
                                    // The keys written here are the Poi column names at version
                                    // 19; the old snake_case names such as sw_latitude, vertices
                                    // and group_id are renamed on the way. The insert's row id
                                    // becomes newLocalPoiId, the objectId of the retry row that
                                    // follows.
                                    val newLocalPoiId = with(ContentValues()) {
                                        put("serverId", serverId)
                                        put("name", poiName)
                                        put("latitude", latitude)
                                        put("longitude", longitude)
                                        put("radius", radius)
                                        put("isRound", isRound)
                                        put("localGroupId", localGroupIdMigrated)
                                        put("serverGroupId", groupServerId)
                                        put("corners", corners)
                                        put("area", area)
                                        put("remoteId", remoteId)
                                        put("type", type)
                                        put("address", address)
                                        put("contact", contact)
                                        put("southWestLatitude", swLatitude)
                                        put("southWestLongitude", swLongitude)
                                        put("northEastLatitude", neLatitude)
                                        put("northEastLongitude", neLongitude)
                                        put("eventId", eventId)
                                        database.insert("Poi", SQLiteDatabase.CONFLICT_REPLACE, this)
                                    }
                                    // Add new retry entry
                                    val newRetryEntityId = with(ContentValues()) {
                                        // The retry row is built like the group's, but with the
                                        // POI type. newRetryEntityId holds the insert's row id and
                                        // is used only in the log line below.
                                        put("type", RetryEntityConverter().toInt(RetryEntity.Type.POI))
                                        put("objectId", newLocalPoiId)
                                        put("state", RetryEntityConverter().toInt(RetryState.Const.NEW))
                                        put("status", RetryEntityConverter().toInt(RetryState.Status.PENDING))
                                        database.insert("RetryEntity", SQLiteDatabase.CONFLICT_REPLACE, this)
                                    }
                                    Log.v("Migrated Poi localId=$oldLocalId to localId=$newLocalPoiId serverId=$serverId localGroupId=$localGroupIdMigrated serverGroupId=$groupServerId and retryEntityId=$newRetryEntityId")
                                } while (cursor.moveToNext())
                            } else {
                                Log.v("No Pois to migrate")
                            }
                        } catch (e: IllegalArgumentException) {
                            e.printStackTrace() // Old table columns not found...
                        }
                        cursor.close()
                    }
                }
            }
        }

        /**
         * Rebuilds JobStatus without clientId and with an index column.
         */
        @VisibleForTesting
        internal val MIGRATION_19_20 = object : Migration(19, 20) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Rebuilds JobStatus without clientId and adds an index column set to id + 1: a
                // status with id 3 gets index 4. The source name JoBStatus resolves to JobStatus
                // because SQLite compares table names without regard to case. All five statements
                // share one transaction.
                database.transaction {
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS JobStatus_new " +
                            "(`id` INTEGER NOT NULL, `name` TEXT NOT NULL, " +
                            "`color` TEXT NOT NULL, `workflowRole` INTEGER NOT NULL, " +
                            "`index` INTEGER NOT NULL, " +
                            "PRIMARY KEY(`id`)" +
                            ")"
                    )
                    database.execSQL(
                        "INSERT INTO JobStatus_new " +
                            "SELECT  id, name, color, workflowRole, id+1 FROM JoBStatus"
                    )
                    // The old table is renamed aside before the new one takes the JobStatus name,
                    // and it is dropped only after the new table is in place.
                    database.execSQL("ALTER TABLE JobStatus RENAME TO JobStatus_old")
                    database.execSQL("ALTER TABLE JobStatus_new RENAME TO JobStatus")
                    database.execSQL("DROP TABLE IF EXISTS JobStatus_old")
                }
            }
        }

        /**
         * Adds the recurrence columns to Job.
         */
        @VisibleForTesting
        internal val MIGRATION_20_21 = object : Migration(20, 21) {
            // Each ALTER has its own try, so a column that already exists skips only that
            // statement; SQLite reports "duplicate column name" as an SQLiteException. There is no
            // transaction, so the columns added earlier stay even when a later statement fails.
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    database.execSQL(
                        "ALTER TABLE Job ADD COLUMN recurrenceFrequency INTEGER"
                    )
                } catch (_: SQLiteException) {
                    // Skip column if already exists
                    Log.wtf("MIGRATION_20_21 recurrenceFrequency column skipped. Most likely column already exist.")
                }

                try {
                    database.execSQL(
                        "ALTER TABLE Job ADD COLUMN recurrenceInterval INTEGER"
                    )
                } catch (_: SQLiteException) {
                    // Skip column if already exists
                    Log.wtf("MIGRATION_20_21 recurrenceInterval column skipped. Most likely column already exist.")
                }

                try {
                    database.execSQL(
                        "ALTER TABLE Job ADD COLUMN recurrenceEndDate INTEGER"
                    )
                } catch (_: SQLiteException) {
                    // Skip column if already exists
                    Log.wtf("MIGRATION_20_21 recurrenceEndDate column skipped. Most likely column already exist.")
                }
            }
        }

        /**
         * Recomputes the stored bounds of non-round POIs.
         */
        @VisibleForTesting
        internal val MIGRATION_21_22 = object : Migration(21, 22) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // For each Poi with isRound = 0, recomputes the bounds with
                // PoiUtils.generateLatLngBounds from the stored centre and corners string, with
                // radius 0.0. The four southwest and northeast columns are then written back.
                // moveToNext starts before the first row, so the loop visits every row and does
                // nothing on an empty result. Updates go straight to the table while the SELECT
                // cursor is still open. The coordinates and the id are written into the SQL text
                // as Kotlin number strings.
                database.query("SELECT * FROM Poi WHERE isRound = 0").apply {
                    if (this != null) {
                        val idIndex = getColumnIndex("localId")
                        val latIndex = getColumnIndex("latitude")
                        val lngIndex = getColumnIndex("longitude")
                        val cornersIndex = getColumnIndex("corners")

                        while (moveToNext()) {
                            val id = getLong(idIndex)
                            val orgLat = getDouble(latIndex)
                            val orgLng = getDouble(lngIndex)
                            val corners = getString(cornersIndex)

                            // Calculate SW and NE coordinates for each non-round POI
                            val center = LatLng(orgLat, orgLng)
                            val bounds = PoiUtils.generateLatLngBounds(
                                center,
                                0.0,
                                corners,
                                false
                            )

                            // Insert those back to DB
                            database.execSQL(
                                "UPDATE Poi SET " +
                                    "southWestLatitude = ${bounds.southwest.latitude}, " +
                                    "southWestLongitude = ${bounds.southwest.longitude}, " +
                                    "northEastLatitude = ${bounds.northeast.latitude}, " +
                                    "northEastLongitude = ${bounds.northeast.longitude} " +
                                    "WHERE localId = $id"
                            )
                        }

                        close()
                    }
                }
            }
        }

        /**
         * Adds a recurrenceExceptions column to Job.
         */
        @VisibleForTesting
        internal val MIGRATION_22_23 = object : Migration(22, 23) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Adds recurrenceExceptions as nullable TEXT. A duplicate-column error is logged
                // instead of stopping the upgrade.
                try {
                    database.execSQL(
                        "ALTER TABLE Job ADD COLUMN recurrenceExceptions TEXT"
                    )
                } catch (_: SQLiteException) {
                    // Skip column if already exists
                    Log.wtf("MIGRATION_22_23 recurrenceExceptions column skipped. Most likely column already exist.")
                }
            }
        }

        /**
         * Creates the custom event tables and adds a CheckIn column.
         */
        @VisibleForTesting
        internal val MIGRATION_23_24 = object : Migration(23, 24) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Creates CustomEventReasonEntity, keyed by a server id, and CustomEventEntity,
                // with an autoincrement id and a NOT NULL guid. Both use IF NOT EXISTS, so only
                // the CheckIn ALTER after them can fail on a rerun, and that one is caught.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `CustomEventReasonEntity` (" +
                        "`id` INTEGER NOT NULL, `name` TEXT NOT NULL, " +
                        "`description` TEXT NOT NULL, `iconId` INTEGER NOT NULL, " +
                        "`iconColor` TEXT NOT NULL, `poiIds` TEXT, `requiredFormIds` TEXT NOT NULL, " +
                        "`requirePhoto` INTEGER NOT NULL, `requireSignature` INTEGER NOT NULL, " +
                        "PRIMARY KEY(`id`)" +
                        ")"
                )
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `CustomEventEntity` (" +
                        "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`reasonId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, " +
                        "`poiId` INTEGER, `poiIdLocal` INTEGER, `poiName` TEXT, " +
                        "`poiGroupId` INTEGER, `poiGroupLocalId` INTEGER, `poiGroupName` TEXT, " +
                        "`locationLatitude` REAL NOT NULL, `locationLongitude` REAL NOT NULL, " +
                        "`locationAccuracy` REAL NOT NULL, `locationBearing` REAL NOT NULL, " +
                        "`locationSpeed` REAL NOT NULL, `photoPath` TEXT, `signaturePath` TEXT, " +
                        "`comment` TEXT, `status` INTEGER NOT NULL, `guid` TEXT NOT NULL" +
                        ")"
                )
                try {
                    database.execSQL(
                        "ALTER TABLE CheckIn ADD COLUMN signatureUriPath TEXT"
                    )
                } catch (_: SQLiteException) {
                    // Skip column if already exists
                    Log.wtf("MIGRATION_23_24 signatureUriPath column skipped. Most likely column already exist.")
                }
            }
        }

        /**
         * Adds contact columns to Job.
         */
        @VisibleForTesting
        val MIGRATION_24_25 = object : Migration(24, 25) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // contactName and contactEmail are added in separate try blocks, so an existing
                // first column does not stop the second from being added.
                try {
                    database.execSQL(
                        "ALTER TABLE Job ADD COLUMN contactName TEXT"
                    )
                } catch (_: SQLiteException) {
                    // Skip column if already exists
                    Log.wtf("MIGRATION_24_25 contactName column skipped. Most likely column already exist.")
                }
                try {
                    database.execSQL(
                        "ALTER TABLE Job ADD COLUMN contactEmail TEXT"
                    )
                } catch (_: SQLiteException) {
                    // Skip column if already exists
                    Log.wtf("MIGRATION_24_25 contactEmail column skipped. Most likely column already exist.")
                }
            }
        }

        /**
         * Creates the UserEntity table.
         */
        @VisibleForTesting
        val MIGRATION_25_26 = object : Migration(25, 26) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Creates UserEntity keyed by id, with every other column nullable, so rows can be
                // stored with partial profile data.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `UserEntity` (" +
                        "`id` INTEGER NOT NULL, `name` TEXT, `username` TEXT, `email` TEXT, `pictureUrl` TEXT, " +
                        "`phone` TEXT, `mobile` TEXT, `groupIds` TEXT, " +
                        "PRIMARY KEY(`id`)" +
                        ")"
                )
            }
        }

        /**
         * Adds an updatesPending column to Job.
         */
        @VisibleForTesting
        internal val MIGRATION_26_27 = object : Migration(26, 27) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The ALTER and the backfill share one transaction. If the column already exists,
                // the ALTER throws, the helper rolls back and rethrows, and the catch logs; the
                // backfill does not run then. Otherwise rows with pendingUpdate = 1 get
                // updatesPending = 1, and all others keep the default 0.
                try {
                    database.transaction {
                        execSQL(
                            "ALTER TABLE Job ADD COLUMN updatesPending INTEGER NOT NULL DEFAULT 0"
                        )
                        execSQL("UPDATE Job SET updatesPending = 1 WHERE pendingUpdate = 1")
                    }
                } catch (_: SQLiteException) {
                    // Skip column if already exists
                    Log.wtf("MIGRATION_25_26 updatesPending column skipped. Most likely column already exist.")
                }
            }
        }

        /**
         * Creates the FormPictureInfo table.
         */
        @VisibleForTesting
        internal val MIGRATION_27_28 = object : Migration(27, 28) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Creates FormPictureInfo with an autoincrement id; its four other columns are NOT
                // NULL integers.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `FormPictureInfo` (" +
                        "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`formResponseId` INTEGER NOT NULL, " +
                        "`questionId` INTEGER NOT NULL, " +
                        "`repetition` INTEGER NOT NULL, " +
                        "`historyEventId` INTEGER NOT NULL" +
                        ")"
                )
            }
        }

        /**
         * Creates the PendingForm table.
         */
        @VisibleForTesting
        internal val MIGRATION_28_29 = object : Migration(28, 29) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Creates PendingForm with an autoincrement id; localJobId and customEventGUID are
                // nullable. A failure is logged and the upgrade goes on without the table.
                try {
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `PendingForm` (" +
                            "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "`formId` INTEGER NOT NULL, " +
                            "`formTitle` TEXT NOT NULL, " +
                            "`currentPage` INTEGER NOT NULL, " +
                            "`responses` TEXT NOT NULL, " +
                            "`localJobId` INTEGER, " +
                            "`customEventGUID` TEXT, " +
                            "`timestamp` INTEGER NOT NULL, " +
                            "`completed` INTEGER NOT NULL, " +
                            "`readyToSend` INTEGER NOT NULL)"
                    )
                } catch (_: SQLiteException) {
                    // Skip table creation on failure
                    Log.wtf("MIGRATION_28_29 create PendingForm table skipped.")
                }
            }
        }

        /**
         * Creates the DataConsumptionItem table.
         */
        @VisibleForTesting
        internal val MIGRATION_29_30 = object : Migration(29, 30) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Creates DataConsumptionItem with an autoincrement id; all of its columns are NOT
                // NULL. Like the previous step, a failure here is logged rather than aborting the
                // upgrade.
                try {
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `DataConsumptionItem` (" +
                            "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "`endpoint` TEXT NOT NULL, " +
                            "`params` TEXT NOT NULL, " +
                            "`downloaded` INTEGER NOT NULL, " +
                            "`bytes` INTEGER NOT NULL, " +
                            "`timestamp` INTEGER NOT NULL" +
                            ")"
                    )
                } catch (_: SQLiteException) {
                    // Skip table creation on failure
                    Log.wtf("MIGRATION_29_30 create DataConsumptionItem table skipped.")
                }
            }
        }

        /**
         * Adds a responseId column to PendingForm.
         */
        @VisibleForTesting
        internal val MIGRATION_30_31 = object : Migration(30, 31) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // responseId is NOT NULL with DEFAULT 0, so every pending form saved before this
                // version reads 0.
                try {
                    database.execSQL(
                        "ALTER TABLE PendingForm ADD COLUMN responseId INTEGER NOT NULL DEFAULT 0"
                    )
                } catch (_: SQLiteException) {
                    // Skip column if already exists
                    Log.wtf("MIGRATION_30_31 responseId column skipped. Most likely column already exist.")
                }
            }
        }

        /**
         * Recomputes the bounds of non-round POIs with a minimum radius.
         */
        @VisibleForTesting
        internal val MIGRATION_31_32 = object : Migration(31, 32) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Repeats the bounds recomputation of MIGRATION_21_22, but passes each row's
                // radius, raised to at least 100.0: a radius of 40 is passed as 100.0, while 250
                // stays 250. Because the whole loop sits inside the try, an SQLiteException stops
                // the remaining rows. Updates that already ran are kept, since there is no
                // transaction.
                try {
                    // Get all non-round POIs
                    database.query("SELECT * FROM Poi WHERE isRound = 0").apply {
                        if (this != null) {
                            val idIndex = getColumnIndex("localId")
                            val latitudeIndex = getColumnIndex("latitude")
                            val longitudeIndex = getColumnIndex("longitude")
                            val cornersIndex = getColumnIndex("corners")
                            val radiusIndex = getColumnIndex("radius")

                            while (moveToNext()) {
                                val id = getLong(idIndex)
                                val originLat = getDouble(latitudeIndex)
                                val originLong = getDouble(longitudeIndex)
                                val corners = getString(cornersIndex)
                                val radius = getDouble(radiusIndex)

                                // Calculate new bounds
                                val latLngBounds = PoiUtils.generateLatLngBounds(
                                    LatLng(originLat, originLong),
                                    radius.coerceAtLeast(100.0),
                                    corners,
                                    false
                                )

                                // Insert those back to DB
                                database.execSQL(
                                    "UPDATE Poi SET southWestLatitude = ${latLngBounds.southwest.latitude}, " +
                                        "southWestLongitude = ${latLngBounds.southwest.longitude}, " +
                                        "northEastLatitude = ${latLngBounds.northeast.latitude}, " +
                                        "northEastLongitude = ${latLngBounds.northeast.longitude} " +
                                        "WHERE localId = $id"
                                )
                            }
                            close()
                        }
                    }
                } catch (_: SQLiteException) {
                    // Skip bounds update on failure
                    Log.wtf("MIGRATION_30_31 responseId column skipped. Most likely column already exist.")
                }
            }
        }

        /**
         * Adds job types.
         */
        @VisibleForTesting
        internal val MIGRATION_32_33 = object : Migration(32, 33) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Adds a nullable jobTypeId to Job and creates JobTypeEntity keyed by id. The two
                // statements are in separate try blocks, so each can fail and be logged on its
                // own.
                try {
                    database.execSQL(
                        "ALTER TABLE Job ADD COLUMN jobTypeId INTEGER DEFAULT NULL"
                    )
                } catch (_: SQLiteException) {
                    // Skip column if already exists
                    Log.wtf("MIGRATION_32_33 add column jobTypeId to Job skipped.")
                }

                try {
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `JobTypeEntity` (" +
                            "`id` INTEGER NOT NULL, " +
                            "`name` TEXT NOT NULL, " +
                            "PRIMARY KEY(`id`)" +
                            ")"
                    )
                } catch (_: SQLiteException) {
                    // Skip table creation on failure
                    Log.wtf("MIGRATION_32_33 create table JobTypeEntity skipped.")
                }
            }
        }

        /**
         * Adds POI filter columns to UserStatus.
         */
        @VisibleForTesting
        internal val MIGRATION_33_34 = object : Migration(33, 34) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // poiIds and poiGroupIds are nullable TEXT columns added separately, so existing
                // statuses read NULL for both.
                try {
                    database.execSQL(
                        "ALTER TABLE UserStatus ADD COLUMN poiIds TEXT DEFAULT NULL"
                    )
                } catch (_: SQLiteException) {
                    // Skip if column already exists
                    Log.wtf("MIGRATION_33_34 add column poiIds to UserStatus skipped.")
                }

                try {
                    database.execSQL(
                        "ALTER TABLE UserStatus ADD COLUMN poiGroupIds TEXT DEFAULT NULL"
                    )
                } catch (_: SQLiteException) {
                    // Skip if column already exists
                    Log.wtf("MIGRATION_33_34 add column poiGroupIds to UserStatus skipped.")
                }
            }
        }

        /**
         * Adds a customFields column to Job.
         */
        @VisibleForTesting
        internal val MIGRATION_34_35 = object : Migration(34, 35) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // customFields on Job defaults to NULL. On Poi, by contrast, MIGRATION_18_19 gave
                // customFields the default '{}' and made it NOT NULL.
                try {
                    database.execSQL("ALTER TABLE Job ADD COLUMN customFields TEXT DEFAULT NULL")
                } catch (_: SQLiteException) {
                    Log.wtf("MIGRATION_34_35 add column customFields to Job skipped.")
                }
            }
        }

        /**
         * private, yet still listed in migrations(), since both live in the same companion object.
         */
        private val MIGRATION_35_36 = object : Migration(35, 36) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    // jobTypeIds gets DEFAULT '', so existing statuses hold empty text rather than
                    // NULL. The caught exception is passed to the log along with the message.
                    database.execSQL("ALTER TABLE `JobStatus` ADD COLUMN jobTypeIds TEXT DEFAULT ''")
                } catch (e: SQLiteException) {
                    Log.wtf("jobTypeIds column skipped. Most likely column already exist.", e)
                }
            }
        }

        /**
         * Adds a userGroupIds column to JobStatus.
         */
        private val MIGRATION_36_37 = object : Migration(36, 37) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    // userGroupIds likewise defaults to '' for existing rows, and a failure is
                    // logged together with its exception.
                    database.execSQL("ALTER TABLE `JobStatus` ADD COLUMN userGroupIds TEXT DEFAULT ''")
                } catch (e: SQLiteException) {
                    Log.wtf("userGroupIds column skipped. Most likely column already exist.", e)
                }
            }
        }

        /**
         * Last step of the chain; its end version 38 matches the annotation and DB_VERSION.
         */
        private val MIGRATION_37_38 = object : Migration(37, 38) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    // useAsAddress is a nullable INTEGER, so existing POIs read NULL until they
                    // are written again.
                    database.execSQL("ALTER TABLE `Poi` ADD COLUMN useAsAddress INTEGER DEFAULT NULL")
                } catch (e: SQLiteException) {
                    Log.wtf("useAsAddress column skipped. Most likely column already exist.", e)
                }
            }
        }

        // Old DB used negative values for missing server ids
        private fun Long.negativeValueToNull(): Long? = if (this < 0) null else this

        /**
         * Runs block as one SQLite transaction. Success is marked only when block returns
         * normally, and endTransaction in finally then commits, or rolls back if block threw,
         * letting the exception reach the caller. A labelled return@transaction counts as a normal
         * return, so MIGRATION_18_19 commits its schema changes when TrackerDB is unavailable.
         * MIGRATION_26_27 relies on the rethrow to reach its own catch.
         */
        private fun SupportSQLiteDatabase.transaction(block: SupportSQLiteDatabase.() -> Unit) {
            beginTransaction()
            try {
                block()
                setTransactionSuccessful()
            } finally {
                endTransaction()
            }
        }
    }
}
