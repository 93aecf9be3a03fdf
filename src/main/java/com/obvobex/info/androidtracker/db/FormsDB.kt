/*
 * Keeps three SQLite tables for forms. forms holds downloaded form summaries keyed by server_id.
 * pending_forms holds filled-in responses with the check-in, custom event, tracker event, job and
 * poi ids they are tied to. picture_response_locator_table holds pictures tied to a response row.
 * In the link columns -1 marks a link that is not set yet; later updates fill it in, often
 * matching rows by local job or local poi id. On a version change forms is dropped and rebuilt,
 * while the other two tables only gain missing columns, so their rows survive.
 */
package com.obvobex.info.androidtracker.db

import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.app.DownloadPrefsRepository
import com.obvobex.info.androidtracker.models.CompletedForm
import info.obvobex.formslib.models.FormSummary
import info.obvobex.formslib.models.FormSummaryDAO
import info.obvobex.formslib.models.PictureResponseLocator
import org.jetbrains.anko.db.AUTOINCREMENT
import org.jetbrains.anko.db.DEFAULT
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.RowParser
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.dropTable
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseSingle
import org.jetbrains.anko.db.select
import org.jetbrains.anko.db.transaction
import org.jetbrains.anko.db.update

/**
 * Always passes the application context, so the one cached helper is built from a context that
 * lives as long as the process rather than from whichever caller reaches it first.
 */
val Context.formsDB: FormsDB
    get() = FormsDB.getInstance(this.applicationContext)

/**
 * Anko's ManagedSQLiteOpenHelper opens the database and calls onCreate or onUpgrade based on
 * DATABASE_VERSION. The methods below reach it through readableDatabase and writableDatabase.
 */
class FormsDB(val context: Context) :
    ManagedSQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        /**
         * Set once by getInstance and kept for the rest of the process.
         */
        private var instance: FormsDB? = null

        /**
         * Synchronized so that two threads calling at once can't each build a helper. Only the
         * first call's context is used; later arguments are ignored.
         */
        @Synchronized
        fun getInstance(context: Context): FormsDB {
            if (instance == null) {
                instance = FormsDB(context)
            }
            // Can't be null here, because the assignment above runs under the same lock.
            return instance!!
        }

        /**
         * Raising this makes the helper call onUpgrade with the stored old version. The highest
         * upgrade step is oldVersion <= 13, so adding a column needs a bump to 15, a matching
         * oldVersion <= 14 step, and the column in the create method.
         */
        private const val DATABASE_VERSION = 14
        private const val DATABASE_NAME = "forms.db"
        private const val TABLE_FORMS = "forms"
        private const val TABLE_PENDING_FORMS = "pending_forms"
        private const val TABLE_PICTURE_RESPONSE_LOCATOR = "picture_response_locator_table"
        /**
         * The row id column shared by all three tables. It is the dbId that the pending-form and
         * locator methods take.
         */
        private const val KEY_ID = "id"
        private const val KEY_SERVER_ID = "server_id"
        private const val KEY_NAME = "name"
        private const val KEY_DESCRIPTION = "description"
        private const val KEY_CLIENT = "client"
        private const val KEY_CHECKSUM = "checksum"
        private const val KEY_JSON = "json"
        private const val KEY_POI_IDS = "poi_ids"
        private const val KEY_POI_GROUP_IDS = "poi_group_ids"
        private const val KEY_TIMESTAMP = "timestamp"
        private const val KEY_CHECKIN_ID = "checkin_id"
        private const val KEY_TRACKER_EVENT_ID = "tracker_event_id"
        /**
         * In pending_forms, job_id, local_job_id, poi_id, local_poi_id and tracker_event_id hold
         * -1 when unset. That is what insertCompletedForm's default arguments write and what
         * formsWithJob and allPendingWithoutJobOrGuid test for.
         */
        private const val KEY_JOB_ID = "job_id"
        private const val KEY_LOCAL_JOB_ID = "local_job_id"
        private const val KEY_POI_ID = "poi_id"
        private const val KEY_LOCAL_POI_ID = "local_poi_id"
        /**
         * Unlike the other link columns, custom_event_id gets no default in either the create path
         * or the upgrade path. Rows that never receive one hold NULL, not -1.
         */
        private const val KEY_CUSTOM_EVENT_ID = "custom_event_id"
        /**
         * An empty string here means no check-in guid has been recorded;
         * allPendingWithoutJobOrGuid selects on that.
         */
        private const val KEY_CHECKIN_GUID = "checkin_guid"

        // Picture related columns:
        private const val KEY_QUESTION_ID = "question_id"
        private const val KEY_REPETITION = "repetition"
        private const val KEY_URI = "uri"
        private const val KEY_PICTURE_RESPONSE_LOCATOR_ID = "picture_response_locator_id"
        private const val KEY_PATH = "path"
        /**
         * Neither parse method reads this column back.
         */
        private const val KEY_INDEX = "index_number"
        private const val KEY_FORM_ID = "form_id"
        /**
         * Holds the formResponseId passed to addManyPictureResponseLocators, linking a picture to
         * a pending_forms row id.
         */
        private const val KEY_COMPLETED_FORM_ID = "completed_form_id"
    }

    // The null check only handles Kotlin's nullable parameter. The three tables have no foreign
    // keys, so the order they are created in does not matter.
    override fun onCreate(db: SQLiteDatabase?) {
        if (db != null) {
            createFormsTable(db)
            createPictureResponseLocatorsTable(db)
            createPendingFormsTable(db)
        }
    }

    // Fresh installs get every column at once, with the same -1 defaults that the upgrade steps
    // add one column at a time.
    private fun createPendingFormsTable(db: SQLiteDatabase) {
        db.createTable(
            TABLE_PENDING_FORMS, true,
            KEY_ID to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
            KEY_SERVER_ID to INTEGER,
            KEY_NAME to TEXT,
            KEY_TIMESTAMP to INTEGER,
            KEY_CHECKIN_ID to INTEGER,
            KEY_JSON to TEXT,
            KEY_TRACKER_EVENT_ID to INTEGER + DEFAULT("-1"),
            KEY_CHECKIN_GUID to TEXT + DEFAULT("''"),
            KEY_JOB_ID to INTEGER + DEFAULT("-1"),
            KEY_LOCAL_JOB_ID to INTEGER + DEFAULT("-1"),
            KEY_POI_ID to INTEGER + DEFAULT("-1"),
            KEY_LOCAL_POI_ID to INTEGER + DEFAULT("-1"),
            KEY_CUSTOM_EVENT_ID to INTEGER
        )
    }

    // retrieveCompleteFormSummary and all() read these columns by position, so the order here must
    // not change: id is 0, server_id 1, and so on through poi_group_ids at 8.
    private fun createFormsTable(db: SQLiteDatabase) {
        db.createTable(
            TABLE_FORMS, true,
            KEY_ID to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
            KEY_SERVER_ID to INTEGER,
            KEY_NAME to TEXT,
            KEY_DESCRIPTION to TEXT,
            KEY_CLIENT to TEXT,
            KEY_CHECKSUM to TEXT,
            KEY_JSON to TEXT,
            KEY_POI_IDS to TEXT,
            KEY_POI_GROUP_IDS to TEXT
        )
    }

    // Unlike pending_forms, none of these columns has a default, so any value left out of an
    // insert is NULL.
    private fun createPictureResponseLocatorsTable(db: SQLiteDatabase) {
        db.createTable(
            TABLE_PICTURE_RESPONSE_LOCATOR,
            true,
            KEY_ID to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
            KEY_PICTURE_RESPONSE_LOCATOR_ID to TEXT,
            KEY_QUESTION_ID to INTEGER,
            KEY_REPETITION to INTEGER,
            KEY_URI to TEXT,
            KEY_PATH to TEXT,
            KEY_NAME to TEXT,
            KEY_TIMESTAMP to INTEGER,
            KEY_COMPLETED_FORM_ID to INTEGER,
            KEY_INDEX to INTEGER,
            KEY_FORM_ID to INTEGER
        )
    }

    // forms is rebuilt on every upgrade whatever oldVersion is, losing its rows. The picture and
    // pending tables are only altered, so their rows survive. Steps inside each method are
    // cumulative: a database at version 8 runs every step from oldVersion <= 8 upward.
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if (db != null) {
            upgradeFormsTable(db)
            upgradePictureResponseLocatorsTable(db, oldVersion)
            upgradePendingForms(db, oldVersion)
        }
    }

    // Each threshold is the last version that lacked its columns. For example, oldVersion 9 skips
    // the first four steps and runs only the poi step and the custom_event_id step.
    private fun upgradePendingForms(db: SQLiteDatabase, oldVersion: Int) {
        // Version 2 and earlier stored the response in complete_json and had no check-in link. The
        // table is renamed aside, recreated, filled from the old copy, and the copy dropped. The
        // transaction means a failure leaves the old table in place.
        if (oldVersion <= 2) {
            db.transaction {
                execSQL("ALTER TABLE pending_forms RENAME TO temp_pending_forms;")
                execSQL("CREATE TABLE " + TABLE_PENDING_FORMS + "("
                        + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + KEY_SERVER_ID + " INTEGER, " + KEY_NAME + " TEXT, "
                        + KEY_TIMESTAMP + " INTEGER, " + KEY_CHECKIN_ID + " INTEGER, "
                        + KEY_JSON + " TEXT, " + KEY_TRACKER_EVENT_ID + " INTEGER DEFAULT -1"
                        + ")")
                // This is a positional insert: the seven selected values must line up with the
                // seven columns just created. checkin_id and tracker_event_id both get -1, and
                // complete_json lands in json. Columns from later steps are added by those steps,
                // which such a database also runs.
                execSQL(
                    "INSERT INTO pending_forms SELECT " + KEY_ID + "," + "tf.server_id," + "tf.name," + "tf.timestamp,"
                            + "-1," + "tf.complete_json" + "," + "-1" + " FROM temp_pending_forms AS tf;"
                )
                execSQL("DROP TABLE temp_pending_forms")
            }
        }
        // An empty select exposes the current columns; missing ones are added
        if (oldVersion <= 5) {
            db.select(TABLE_PENDING_FORMS)
                .limit(0)
                .exec {
                    // ALTER TABLE ADD COLUMN fails if the column already exists, so each step
                    // checks the cursor first. This lets a step run on a table that already has
                    // the column without throwing.
                    if (getColumnIndex(KEY_CHECKIN_GUID) == -1) {
                        db.execSQL("ALTER TABLE $TABLE_PENDING_FORMS ADD COLUMN $KEY_CHECKIN_GUID TEXT DEFAULT ''")
                    }
                }
        }
        if (oldVersion <= 7) {
            db.select(TABLE_PENDING_FORMS).limit(0).exec {
                if (getColumnIndex(KEY_JOB_ID) == -1) {
                    db.execSQL("ALTER TABLE $TABLE_PENDING_FORMS ADD COLUMN $KEY_JOB_ID INTEGER DEFAULT -1")
                }
            }
        }
        if (oldVersion <= 8) {
            db.select(TABLE_PENDING_FORMS).limit(0).exec {
                if (getColumnIndex(KEY_LOCAL_JOB_ID) == -1) {
                    db.execSQL("ALTER TABLE $TABLE_PENDING_FORMS ADD COLUMN $KEY_LOCAL_JOB_ID INTEGER DEFAULT -1")
                }
            }
        }
        if (oldVersion <= 9) {
            db.select(TABLE_PENDING_FORMS).limit(0).exec {
                if (getColumnIndex(KEY_POI_ID) == -1) {
                    db.execSQL("ALTER TABLE $TABLE_PENDING_FORMS ADD COLUMN $KEY_POI_ID INTEGER DEFAULT -1")
                }
                if (getColumnIndex(KEY_LOCAL_POI_ID) == -1) {
                    db.execSQL("ALTER TABLE $TABLE_PENDING_FORMS ADD COLUMN $KEY_LOCAL_POI_ID INTEGER DEFAULT -1")
                }
            }
        }
        if (oldVersion <= 10) {
            db.select(TABLE_PENDING_FORMS).limit(0).exec {
                if (getColumnIndex(KEY_CUSTOM_EVENT_ID) == -1) {
                    // Added without a default, so existing rows get NULL here, the same as rows
                    // created by createPendingFormsTable.
                    db.execSQL("ALTER TABLE $TABLE_PENDING_FORMS ADD COLUMN $KEY_CUSTOM_EVENT_ID INTEGER")
                }
            }
        }
    }

    // Thresholds 6, 11, 12 and 13 follow the same cumulative pattern; a version 12 database runs
    // only the index_number and form_id steps. Columns added here have no default, so existing
    // locators hold NULL in them.
    private fun upgradePictureResponseLocatorsTable(db: SQLiteDatabase, oldVersion: Int) {
        // An empty select exposes the current columns; missing ones are added
        if (oldVersion <= 6) {
            db.select(TABLE_PICTURE_RESPONSE_LOCATOR).limit(0).exec {
                if (getColumnIndex(KEY_COMPLETED_FORM_ID) == -1) {
                    db.execSQL("ALTER TABLE $TABLE_PICTURE_RESPONSE_LOCATOR ADD COLUMN $KEY_COMPLETED_FORM_ID INTEGER")
                }
            }
        }
        if (oldVersion <= 11) {
            db.select(TABLE_PICTURE_RESPONSE_LOCATOR).limit(0).exec {
                if (getColumnIndex(KEY_NAME) == -1) {
                    db.execSQL("ALTER TABLE $TABLE_PICTURE_RESPONSE_LOCATOR ADD COLUMN $KEY_NAME TEXT")
                }
                if (getColumnIndex(KEY_TIMESTAMP) == -1) {
                    db.execSQL("ALTER TABLE $TABLE_PICTURE_RESPONSE_LOCATOR ADD COLUMN $KEY_TIMESTAMP INTEGER")
                }
            }
        }
        if (oldVersion <= 12) {
            db.select(TABLE_PICTURE_RESPONSE_LOCATOR).limit(0).exec {
                if (getColumnIndex(KEY_INDEX) == -1) {
                    db.execSQL("ALTER TABLE $TABLE_PICTURE_RESPONSE_LOCATOR ADD COLUMN $KEY_INDEX INTEGER")
                }
            }
        }
        if (oldVersion <= 13) {
            db.select(TABLE_PICTURE_RESPONSE_LOCATOR).limit(0).exec {
                if (getColumnIndex(KEY_FORM_ID) == -1) {
                    db.execSQL("ALTER TABLE $TABLE_PICTURE_RESPONSE_LOCATOR ADD COLUMN $KEY_FORM_ID INTEGER")
                }
            }
        }
    }

    // Dropping instead of altering keeps forms in createFormsTable's column order, which the
    // positional readers depend on. The stored forms change date is reset along with the rows.
    private fun upgradeFormsTable(db: SQLiteDatabase) {
        db.dropTable(TABLE_FORMS, true)
        this.createFormsTable(db)
        DownloadPrefsRepository.fromContext(context).resetFormsChangeDate()
    }

    // Despite the name, nothing is deleted: each summary is inserted or updated by server_id. The
    // transaction commits the whole batch, or rolls it all back if an exception escapes.
    fun replaceForms(forms: List<FormSummary>) {
        val db = this.writableDatabase
        db.transaction {
            forms.forEach {
                insertOrUpdateForm(it)
            }
        }
    }

    // Wipes forms and writes the new list in one transaction. An exception partway through also
    // rolls back the delete, so the old rows remain.
    fun deleteAllFormsAndInsert(forms: List<FormSummary>) {
        val db = this.writableDatabase
        db.transaction {
            this@FormsDB.deleteAllForms()

            forms.forEach {
                this@FormsDB.insertOrUpdateForm(it)
            }
        }
    }

    // An upsert keyed on server_id. It counts existing rows with that id, flattens the poi and poi
    // group lists to comma strings, then updates every matching row or inserts a new one. It
    // returns the new row id after an insert and -1 after an update, so -1 does not distinguish an
    // updated row from a failed insert.
    internal fun insertOrUpdateForm(formSummary: FormSummary): Long {
        val db = this.readableDatabase
        // exec yields the cursor's row count, cast through Number to an Int. Any value above 0
        // means a row with this server_id exists.
        val count = (db
            .select(TABLE_FORMS, KEY_SERVER_ID)
            .whereSimple("$KEY_SERVER_ID = ${formSummary.getServerID()}")
            .exec {
                this.count
            } as Number).toInt()

        // The comma is added only after the first entry. Example: poiIds [3, 7] gives "3,7", and a
        // null or empty list gives "". retrieveLongArrayList reverses this when reading.
        val pois = StringBuilder()
        val groups = StringBuilder()

        for (poiID in formSummary.poiIds ?: emptyList<Long>()) {
            if (pois.isEmpty()) {
                pois.append(poiID.toString())
            } else {
                pois.append("," + poiID)
            }
        }
        for (groupID in formSummary.poiGroupIds ?: emptyList<Long>()) {
            if (groups.isEmpty()) {
                groups.append(groupID.toString())
            } else {
                groups.append("," + groupID)
            }
        }

        val poiIDs = pois.toString()
        val groupsIDs = groups.toString()
        // The update sets every column except id and server_id, and applies to all rows sharing
        // the server_id. client is always stored as an empty string.
        if (count > 0) {
            this.writableDatabase.update(
                TABLE_FORMS,
                KEY_NAME to formSummary.getTitle(),
                KEY_DESCRIPTION to formSummary.getDescription(),
                KEY_CLIENT to "",
                KEY_CHECKSUM to formSummary.getChecksum(),
                KEY_JSON to formSummary.getJson(),
                KEY_POI_IDS to poiIDs,
                KEY_POI_GROUP_IDS to groupsIDs
            )
                .whereSimple("$KEY_SERVER_ID = ?", formSummary.getServerID().toString())
                .exec()
        } else {
            val db2 = this.writableDatabase
            return db2.insert(
                TABLE_FORMS,
                KEY_SERVER_ID to formSummary.getServerID(),
                KEY_NAME to formSummary.getTitle(),
                KEY_DESCRIPTION to formSummary.getDescription(),
                KEY_CLIENT to "",
                KEY_CHECKSUM to formSummary.getChecksum(),
                KEY_JSON to formSummary.getJson(),
                KEY_POI_IDS to poiIDs,
                KEY_POI_GROUP_IDS to groupsIDs
            )
        }

        return -1

    }


    // Rows come back ordered by name. A NULL name or description is read as an empty string, and
    // the id strings are parsed back into lists. FormSummaryDAO takes description after the poi id
    // list, unlike the select order, so keep the argument order when editing.
    fun retrieveSimplifiedFormsSummary(): List<FormSummaryDAO> {
        val selectQuery = readableDatabase
            .select(
                TABLE_FORMS, KEY_ID, KEY_SERVER_ID, KEY_NAME, KEY_DESCRIPTION, KEY_POI_IDS, KEY_POI_GROUP_IDS
            )
            .orderBy(KEY_NAME, SqlOrderDirection.ASC)

        // looping through all rows and adding to list
        val formSummaries = selectQuery.exec {
            // parseRow ignores the columns array and reads from the cursor by column name, so the
            // result does not depend on the column order given to select.
            parseList(object : RowParser<FormSummaryDAO> {
                override fun parseRow(columns: Array<Any?>): FormSummaryDAO {
                    return FormSummaryDAO(
                        getLong(getColumnIndexOrThrow(KEY_ID)),
                        getLong(getColumnIndexOrThrow(KEY_SERVER_ID)),
                        getString(getColumnIndexOrThrow(KEY_NAME)) ?: "",
                        retrieveLongArrayList(getString(getColumnIndexOrThrow(KEY_POI_IDS))),
                        getString(getColumnIndexOrThrow(KEY_DESCRIPTION)) ?: "",
                        retrieveLongArrayList(getString(getColumnIndexOrThrow(KEY_POI_GROUP_IDS)))
                    )
                }
            })
        }
        return formSummaries
    }

    // For ids [5, 9] the loop builds "(5,9)", which is pasted into the IN clause as literal SQL;
    // whereArgs gets no arguments to bind. An empty list returns an empty list without a query.
    // Rows come back in no set order, unlike retrieveSimplifiedFormsSummary.
    fun retrieveSimplifiedFormsSummaryByIds(ids: List<Long>): List<FormSummaryDAO> {
        if (ids.isNotEmpty()) {
            val idList = StringBuilder("(")
            var id: Long
            var size = ids.size
            for (i in 0 until size) {
                id = ids[i]
                if (i == 0) {
                    idList.append(id.toString())
                } else {
                    idList.append("," + id)
                }
            }
            idList.append(")")
            val ser_ids = idList.toString()

            val selectQuery = readableDatabase
                .select(
                    TABLE_FORMS, KEY_ID, KEY_SERVER_ID, KEY_NAME, KEY_DESCRIPTION, KEY_POI_IDS, KEY_POI_GROUP_IDS
                )
                .whereArgs("$KEY_SERVER_ID IN $ser_ids")

            // looping through all rows and adding to list
            val formSummaries = selectQuery.exec {
                parseList(object : RowParser<FormSummaryDAO> {
                    override fun parseRow(columns: Array<Any?>): FormSummaryDAO {
                        return FormSummaryDAO(
                            getLong(getColumnIndexOrThrow(KEY_ID)),
                            getLong(getColumnIndexOrThrow(KEY_SERVER_ID)),
                            getString(getColumnIndexOrThrow(KEY_NAME)) ?: "",
                            retrieveLongArrayList(getString(getColumnIndexOrThrow(KEY_POI_IDS))),
                            getString(getColumnIndexOrThrow(KEY_DESCRIPTION)) ?: "",
                            retrieveLongArrayList(getString(getColumnIndexOrThrow(KEY_POI_GROUP_IDS)))
                        )
                    }
                })
            }
            return formSummaries
        }

        return listOf()
    }


    // Reverses the comma join done in insertOrUpdateForm. "3,7" gives [3, 7]; null or "" gives an
    // empty list; empty pieces from ",," are skipped. A piece that is not a number has its
    // exception printed and is dropped, so "3,x,7" gives [3, 7].
    internal fun retrieveLongArrayList(string: String?): ArrayList<Long> {
        val returnList = ArrayList<Long>()
        if (string != null) {
            val idStrings = string.split(",".toRegex())
            if (idStrings != null) {
                for (idStr: String in idStrings) {
                    if (idStr.length > 0) {
                        try {
                            returnList.add(idStr.toLong())
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        return returnList
    }


    // Reads the row by column position in createFormsTable's order: 1 server_id, 2 name, 3
    // description, 4 client, 5 checksum, 6 json, 7 poi_ids, 8 poi_group_ids. The row id at 0 is
    // not used. Returns null when no form has this server id.
    fun retrieveCompleteFormSummary(serverID: Long): FormSummary? {
        val selectQuery = readableDatabase
            .select(TABLE_FORMS)
            .whereSimple("$KEY_SERVER_ID = ${serverID}")
            .limit(1)
        return selectQuery.exec {
            if (this.count > 0) {
                // The cursor starts before the first row, so moving by one lands on the single row
                // the limit allows.
                this.move(1)
                FormSummary(
                    getLong(1),
                    getString(2),
                    getString(3),
                    getString(4),
                    getString(5),
                    getString(6),
                    retrieveLongArrayList(getString(7)),
                    retrieveLongArrayList(getString(8))
                )
            } else null
        }
    }

    // Stores a new response with checkin_id -1. custom_event_id is left out, so on a table from
    // createPendingFormsTable it starts as NULL. Returns the new row id, which the update and
    // delete methods take as their id.
    fun insertCompletedForm(
        surveyID: Long,
        name: String,
        timestamp: Long,
        response: String,
        trackerEventId: Long = -1,
        jobId: Long = -1,
        localJobId: Long = -1,
        poiId: Long = -1,
        localPoiId: Long = -1
    ): Long {
        val db = this.writableDatabase
        return db.insert(
            TABLE_PENDING_FORMS,
            KEY_SERVER_ID to surveyID,
            KEY_NAME to name,
            KEY_TIMESTAMP to timestamp,
            KEY_CHECKIN_ID to -1,
            KEY_JSON to response,
            KEY_TRACKER_EVENT_ID to trackerEventId,
            KEY_JOB_ID to jobId,
            KEY_LOCAL_JOB_ID to localJobId,
            KEY_POI_ID to poiId,
            KEY_LOCAL_POI_ID to localPoiId
        )
    }

    /**
     * A null jobId (a job not on the server yet) is stored as -1, so the form waits for the job's
     * upload, which re-links it by local_job_id.
     */
    fun updateJobAndEventOfFormResponse(
        formResponseId: Long,
        jobId: Long?,
        localJobId: Long,
        trackerEventId: Long
    ): Int {
        // Returns how many rows changed, which is 0 when no row has this id.
        return this.writableDatabase
            .update(
                TABLE_PENDING_FORMS,
                KEY_JOB_ID to (jobId ?: -1),
                KEY_LOCAL_JOB_ID to localJobId,
                KEY_TRACKER_EVENT_ID to trackerEventId
            )
            .whereSimple("$KEY_ID = ?", formResponseId.toString())
            .exec()
    }

    // Every row sharing localJobId gets the server job id, so one call links all responses filled
    // in against that job. A localJobId of -1 would match every row still at the default. A null
    // jobId is only logged, and nothing changes.
    fun updateJobIdOfFormResponsesByLocalJobId(localJobId: Long, jobId: Long?) {
        if (jobId == null) {
            Log.e("updateJobIdOfFormResponsesByLocalJobId job id is null for localId=$localJobId")
            return
        }
        val db = this.writableDatabase
        db
            .update(
                TABLE_PENDING_FORMS,
                KEY_JOB_ID to jobId
            )
            .whereSimple("$KEY_LOCAL_JOB_ID = ?", localJobId.toString())
            .exec()
    }

    // Sets the server job id on one response row and leaves local_job_id as it was.
    fun updateJobIdByFormResponseId(pendingFormId: Long, jobId: Long) {
        val db = this.writableDatabase
        db
            .update(
                TABLE_PENDING_FORMS,
                KEY_JOB_ID to jobId
            )
            .whereSimple("$KEY_ID = ?", pendingFormId.toString())
            .exec()
    }


    // An eventId of -1, the default, leaves tracker_event_id as stored and writes only the
    // check-in id and guid; any other value is written too. The literal id in the where clause is
    // the same column as KEY_ID.
    fun updateCompletedFormCheckInId(
        pendingFormId: Long,
        checkinID: Long,
        eventId: Long = -1,
        guid: String
    ) {
        if (eventId != -1L) {
            this.writableDatabase
                .update(
                    TABLE_PENDING_FORMS,
                    KEY_CHECKIN_ID to checkinID,
                    KEY_TRACKER_EVENT_ID to eventId,
                    KEY_CHECKIN_GUID to guid
                )
                .whereSimple("id = ?", pendingFormId.toString())
                .exec()
        } else {
            this.writableDatabase
                .update(
                    TABLE_PENDING_FORMS,
                    KEY_CHECKIN_ID to checkinID,
                    KEY_CHECKIN_GUID to guid
                )
                .whereSimple("id = ?", pendingFormId.toString())
                .exec()
        }
    }

    // Follows the same rule as updateCompletedFormCheckInId. With trackerEventId -1, only
    // custom_event_id and the guid are written; otherwise tracker_event_id is set as well.
    fun updateCompletedFormCustomEventId(
        pendingFormId: Long,
        customEventId: Long,
        trackerEventId: Long = -1,
        guid: String
    ) {
        if (trackerEventId != -1L) this.writableDatabase.update(
            TABLE_PENDING_FORMS,
            KEY_CUSTOM_EVENT_ID to customEventId,
            KEY_TRACKER_EVENT_ID to trackerEventId,
            KEY_CHECKIN_GUID to guid
        )
            .whereSimple("id = ?", pendingFormId.toString())
            .exec() else this.writableDatabase.update(
            TABLE_PENDING_FORMS,
            KEY_CUSTOM_EVENT_ID to customEventId,
            KEY_CHECKIN_GUID to guid
        )
            .whereSimple("id = ?", pendingFormId.toString())
            .exec()
    }

    // Anko fills {sid} with a quoted string. server_id's INTEGER affinity turns '12' into 12 for
    // the comparison, so the matching form row is still found.
    internal fun deleteForm(form: FormSummary) {
        this.writableDatabase.delete(
            TABLE_FORMS,
            "$KEY_SERVER_ID = {sid}",
            "sid" to form.getServerID().toString()
        )
    }

    // Removes every row but keeps the table.
    fun deleteAllForms() {
        this.writableDatabase.delete(TABLE_FORMS)
    }

    // The Long goes into the where clause as a plain number.
    fun deletePendingForm(id: Long) {
        this.writableDatabase.delete(TABLE_PENDING_FORMS, "$KEY_ID = {id}", "id" to id)
    }

    // Reads every form by column position, in the same layout as retrieveCompleteFormSummary and
    // in no set order. On an empty table, moveToFirst leaves the cursor after the last row, so the
    // loop is skipped and an empty list comes back.
    fun all(): List<FormSummary> {
        val selectQuery = readableDatabase
            .select(TABLE_FORMS)
        return selectQuery.exec {
            this.moveToFirst()
            val formArrayList = ArrayList<FormSummary>()

            while (!this.isAfterLast) {
                val form = FormSummary(
                    getLong(1), getString(2), getString(3),
                    getString(4), getString(5), getString(6),
                    retrieveLongArrayList(getString(7)),
                    retrieveLongArrayList(getString(8))
                )
                formArrayList.add(form)
                moveToNext()
            }
            formArrayList
        }
    }

    /**
     * A locator with a null or empty pid is skipped, and the locators after it are still
     * inserted. Every row is stored with index 0.
     */
    fun addManyPictureResponseLocators(
        locators: List<PictureResponseLocator>,
        formResponseId: Long,
        formId: Long
    ) {
        val db = this.writableDatabase
        db.transaction {
            locators.forEach { locator ->
                if (locator.getPid().isNullOrEmpty()) {
                    return@forEach
                }
                // completed_form_id gets the response row id and form_id gets the form's id, so
                // each picture can be traced back to both.
                insert(
                    TABLE_PICTURE_RESPONSE_LOCATOR,
                    KEY_PICTURE_RESPONSE_LOCATOR_ID to locator.getPid(),
                    KEY_NAME to locator.getName(),
                    KEY_PATH to locator.getPath(),
                    KEY_URI to locator.getUri(),
                    KEY_QUESTION_ID to locator.getQuestion_id(),
                    KEY_REPETITION to locator.getRepetition(),
                    KEY_TIMESTAMP to locator.timestamp,
                    KEY_COMPLETED_FORM_ID to formResponseId,
                    KEY_INDEX to 0,
                    KEY_FORM_ID to formId
                )
            }
        }
    }

    // locatorDbId is the row id that the parse methods put into the locator's dbId.
    fun deletePictureResponseLocator(locatorDbId: Long) {
        Log.d("DB_PICTURE Locator: " + locatorDbId)
        this.writableDatabase.delete(
            TABLE_PICTURE_RESPONSE_LOCATOR,
            "$KEY_ID = {id}",
            "id" to locatorDbId
        )
    }

    // Counts rows with a COUNT query instead of loading them.
    fun pictureResponseLocatorsCount(): Long {
        return DatabaseUtils.queryNumEntries(readableDatabase, TABLE_PICTURE_RESPONSE_LOCATOR)
    }

    @Deprecated("Use allPictureLocators instead")
    fun allPictureResponseLocators(): List<PictureResponseLocator> {
        val selectQuery = readableDatabase.select(TABLE_PICTURE_RESPONSE_LOCATOR)
        return selectQuery.exec {
            parseList(object : RowParser<PictureResponseLocator> {
                // The cursor itself is passed instead of the columns array. Anko calls parseRow
                // once per row, so the parser reads whichever row the cursor is on.
                override fun parseRow(columns: Array<Any?>): PictureResponseLocator =
                    parsePictureResponseLocator(this@exec)
            })
        }
    }

    // Reads by column name, so the column order left by upgrades does not matter.
    // completed_form_id, form_id and index_number are not read into this type.
    internal fun parsePictureResponseLocator(c: android.database.Cursor): PictureResponseLocator {
        val locator = PictureResponseLocator()
        locator.setPid(c.getString(c.getColumnIndexOrThrow(KEY_PICTURE_RESPONSE_LOCATOR_ID)))
        locator.setQuestion_id(c.getLong(c.getColumnIndexOrThrow(KEY_QUESTION_ID)))
        locator.setRepetition(c.getInt(c.getColumnIndexOrThrow(KEY_REPETITION)))
        locator.setUri(c.getString(c.getColumnIndexOrThrow(KEY_URI)))
        locator.setPath(c.getString(c.getColumnIndexOrThrow(KEY_PATH)))
        locator.setDbID(c.getLong(c.getColumnIndexOrThrow(KEY_ID)))
        locator.setName(c.getString(c.getColumnIndexOrThrow(KEY_NAME)))
        locator.setTimestamp(c.getLong(c.getColumnIndexOrThrow(KEY_TIMESTAMP)))

        return locator
    }

    // The replacement for allPictureResponseLocators; it also carries each picture's response id
    // and form id.
    fun allPictureLocators(): List<PictureLocator> {
        val selectQuery = readableDatabase.select(TABLE_PICTURE_RESPONSE_LOCATOR)
        // looping through all rows and adding to list
        return selectQuery.exec {
            parseList(object : RowParser<PictureLocator> {
                override fun parseRow(columns: Array<Any?>): PictureLocator = parsePictureLocator(this@exec)
            })
        }
    }

    // Uses the same name-based reads as parsePictureResponseLocator, plus completed_form_id and
    // form_id. index_number is still not read.
    internal fun parsePictureLocator(c: android.database.Cursor): PictureLocator {
        val pidStr = c.getString(c.getColumnIndexOrThrow(KEY_PICTURE_RESPONSE_LOCATOR_ID))
        val qId = c.getLong(c.getColumnIndexOrThrow(KEY_QUESTION_ID))
        val repetition = c.getInt(c.getColumnIndexOrThrow(KEY_REPETITION))
        val uriStr = c.getString(c.getColumnIndexOrThrow(KEY_URI))
        val path = c.getString(c.getColumnIndexOrThrow(KEY_PATH))
        val dbId = c.getLong(c.getColumnIndexOrThrow(KEY_ID))
        val name = c.getString(c.getColumnIndexOrThrow(KEY_NAME))
        val timestamp = c.getLong(c.getColumnIndexOrThrow(KEY_TIMESTAMP))
        val completedFormId = c.getLong(c.getColumnIndexOrThrow(KEY_COMPLETED_FORM_ID))
        val formId = c.getLong(c.getColumnIndexOrThrow(KEY_FORM_ID))
        return PictureLocator(
            dbId,
            name,
            path,
            pidStr,
            qId,
            repetition,
            timestamp,
            uriStr,
            completedFormId,
            formId
        )
    }

    // Removes a row from pending_forms, not from forms, with the same effect as deletePendingForm.
    fun deleteFormById(dbId: Long) {
        val db = this.writableDatabase
        db.delete(TABLE_PENDING_FORMS, "$KEY_ID = $dbId")
    }

    // SQL's NULL logic applies here. A row with checkin_id 5 matches. A row with checkin_id -1 and
    // a NULL custom_event_id gives false OR NULL, which is not true, so it is left out, along with
    // rows holding -1 in both.
    fun formsWithCheckInOrCustomEvent(): List<CompletedForm> {
        val selectQuery = readableDatabase.select(TABLE_PENDING_FORMS)
            .whereSimple("$KEY_CHECKIN_ID != -1 OR $KEY_CUSTOM_EVENT_ID != -1")

        return selectQuery.exec {
            parseList(object : RowParser<CompletedForm> {
                override fun parseRow(columns: Array<Any?>): CompletedForm = parseCompletedForm(this@exec)
            })
        }
    }

    // Matches a response linked to a job on the server, or to a local job that is still waiting
    // for its server id.
    fun formsWithJob(): List<CompletedForm> {
        val selectQuery = readableDatabase.select(TABLE_PENDING_FORMS)
            .whereSimple("$KEY_JOB_ID != -1 OR $KEY_LOCAL_JOB_ID != -1")
        return selectQuery.exec {
            parseList(object : RowParser<CompletedForm> {
                override fun parseRow(columns: Array<Any?>): CompletedForm = parseCompletedForm(this@exec)
            })
        }
    }

    // Returns every pending response, in no set order.
    fun allPending(): List<CompletedForm> {
        val selectQuery = readableDatabase.select(TABLE_PENDING_FORMS)

        return selectQuery.exec {
            parseList(object : RowParser<CompletedForm> {
                override fun parseRow(columns: Array<Any?>): CompletedForm = parseCompletedForm(this@exec)
            })
        }

    }

    /**
     * The values are bound as text, but INTEGER column affinity makes '-1' compare equal to the
     * stored -1. A NULL job_id never matches. Results are newest first.
     */
    fun allPendingWithoutJobOrGuid(): List<CompletedForm> {
        val selectQuery =
            readableDatabase.select(TABLE_PENDING_FORMS)
                .whereSimple("$KEY_JOB_ID = ? AND $KEY_LOCAL_JOB_ID = ? AND $KEY_CHECKIN_GUID = ?", "-1", "-1", "")
                .orderBy(KEY_ID, SqlOrderDirection.DESC)

        return selectQuery.exec {
            parseList(object : RowParser<CompletedForm> {
                override fun parseRow(columns: Array<Any?>): CompletedForm = parseCompletedForm(this@exec)
            })
        }
    }

    // Reads by column name. checkin_id and custom_event_id are not read, so for check-ins the
    // result carries only the guid.
    internal fun parseCompletedForm(c: android.database.Cursor): CompletedForm {
        val dbId = c.getLong(c.getColumnIndexOrThrow(KEY_ID))
        val serverId = c.getLong(c.getColumnIndexOrThrow(KEY_SERVER_ID))
        val surveyName = c.getString(c.getColumnIndexOrThrow(KEY_NAME))
        val timestamp = c.getLong(c.getColumnIndexOrThrow(KEY_TIMESTAMP))
        val json = c.getString(c.getColumnIndexOrThrow(KEY_JSON))
        val trackerEventId = c.getLong(c.getColumnIndexOrThrow(KEY_TRACKER_EVENT_ID))
        val checkInGuid = c.getString(c.getColumnIndexOrThrow(KEY_CHECKIN_GUID))
        val jobId = c.getLong(c.getColumnIndexOrThrow(KEY_JOB_ID))
        val localJobId = c.getLong(c.getColumnIndexOrThrow(KEY_LOCAL_JOB_ID))
        val poiId = c.getLong(c.getColumnIndexOrThrow(KEY_POI_ID))
        val localPoiId = c.getLong(c.getColumnIndexOrThrow(KEY_LOCAL_POI_ID))


        return CompletedForm(
            dbId,
            serverId,
            surveyName,
            timestamp,
            json,
            trackerEventId,
            checkInGuid,
            jobId,
            localJobId,
            poiId,
            localPoiId
        )
    }

    // Every response sharing localPoiId gets poiId. As with the job version, -1 would match every
    // row still at the default.
    fun updatePoiIdInCompletedForms(localPoiId: Long, poiId: Long) {
        this.writableDatabase
            .update(
                TABLE_PENDING_FORMS,
                KEY_POI_ID to poiId
            )
            .whereSimple("$KEY_LOCAL_POI_ID = ?", localPoiId.toString())
            .exec()
    }

    // Steps through each row from before the first, reading server_id as text and converting it.
    // An empty table gives an empty list.
    fun idList(): List<Long> {
        val selectQuery = readableDatabase
            .select(TABLE_FORMS, KEY_SERVER_ID)

        return selectQuery.exec {
            val ids = ArrayList<Long>()
            while (this.moveToNext()) {
                ids.add(getString(0).toLong())
            }
            ids
        }
    }


    // For [3, 7] this deletes the forms whose server_id is neither 3 nor 7. An empty list makes
    // "()", and SQLite treats NOT IN () as true, so every form is deleted.
    fun deleteNotInIds(availableSurveyIds: List<Long>) {

        val ids = availableSurveyIds.joinToString(separator = ",", prefix = "(", postfix = ")")

        this.writableDatabase
            .delete(TABLE_FORMS, "$KEY_SERVER_ID NOT IN $ids")
    }

    // Returns null when no response has this row id. Otherwise parseSingle reads the one row the
    // limit allows through parseCompletedForm.
    fun getFormResponse(dbId: Long): CompletedForm? {
        val selectQuery = readableDatabase.select(TABLE_PENDING_FORMS)
            .whereSimple("$KEY_ID = $dbId")
            .limit(1)
        return selectQuery.exec {
            if (this.count > 0) {
                parseSingle(object : RowParser<CompletedForm> {
                    override fun parseRow(columns: Array<Any?>): CompletedForm = parseCompletedForm(this@exec)
                })
            } else null
        }
    }

}
