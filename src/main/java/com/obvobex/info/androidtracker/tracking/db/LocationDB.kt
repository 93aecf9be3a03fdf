/*
 * Stores tracked location records in one SQLite table through Anko's ManagedSQLiteOpenHelper,
 * shared as a single lazily created instance reached via getInstance or the Context.locationDB
 * extension. onCreate builds the newest schema directly, while onUpgrade runs a chain of
 * column-adding steps chosen by the target version. Callers insert rows that hold a serialized
 * location string plus related ids and optional image data, then read back the oldest rows by
 * timestamp and remove them by row id. Once a server id becomes known for a local POI,
 * updatePoiIdInCheckIns rewrites the matching rows, both the poi_id column and the tag inside the
 * serialized string.
 */
package com.obvobex.info.androidtracker.tracking.db

import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.models.DBLocation
import com.obvobex.info.androidtracker.models.ImageProps
import com.obvobex.info.androidtracker.models.toDBLocation
import org.jetbrains.anko.db.*

class LocationDB(context: Context)
    : ManagedSQLiteOpenHelper(context,
        DATABASE_NAME,
        null,
        DATABASE_VERSION
    )
{
    // SQLiteOpenHelper calls this only when the database is first created, so new installs get
    // every column here and never run the upgrade steps; a null db does nothing.
    override fun onCreate(db: SQLiteDatabase?) {
        db?.createLocationRecordsTable()
    }

    private fun SQLiteDatabase.createLocationRecordsTable() {
        // The second argument asks for CREATE TABLE IF NOT EXISTS, and the column list must stay
        // in step with the columns that the upgrade steps add.
        createTable(
            LOCATIONS_TABLE, true,
            KEY_ID to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
            KEY_STRING_LOCATION to TEXT,
            KEY_EVENT to INTEGER,
            KEY_PHOTO_PATH to TEXT,
            KEY_PHOTO_ORIENTATION to INTEGER,
            KEY_TIMESTAMP to INTEGER,
            KEY_POI_ID to INTEGER,
            KEY_LOCAL_POI_ID to INTEGER,
            KEY_CHECK_IN_ID to INTEGER,
            KEY_TRACKER_EVENT_ID to INTEGER,
            KEY_CUSTOM_EVENT_ID to INTEGER
        )
    }

    // Only newVersion is used: every step whose threshold is at or below it runs whatever
    // oldVersion was, which is harmless because each step checks for its columns first.
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        db?.upgradeLocationRecordsTable(newVersion)
    }

    // Each step only adds the columns that are still missing, so all steps can run on any old schema
    private fun SQLiteDatabase.upgradeLocationRecordsTable(newVersion: Int) {
        if (newVersion >= 2) {
            upgradeLocationRecordsToV2()
        }
        if (newVersion >= 3) {
            upgradeLocationRecordsToV3()
        }
        if (newVersion >= 4) {
            upgradeLocationRecordsToV4()
        }
        if (newVersion >= 5) {
            upgradeLocationRecordsToV5()
        }
        if (newVersion >= 6) {
            upgradeLocationRecordsToV6()
        }
        // With DATABASE_VERSION at 8 this condition holds, so the custom event column step runs on
        // upgrade.
        if (newVersion > 7) {
            upgradeLocationRecordsToV8()
        }
    }

    // An empty select (limit 0) is used only to inspect the current columns
    private fun SQLiteDatabase.upgradeLocationRecordsToV8() {
        select(LOCATIONS_TABLE).limit(0).exec {
            transaction {
                // getColumnIndex gives -1 for an absent column; the cursor only supplies the
                // column names, while the transaction and ALTER run on the database receiver.
                if (getColumnIndex(KEY_CUSTOM_EVENT_ID) == -1) {
                    execSQL("ALTER TABLE ${LOCATIONS_TABLE} ADD COLUMN ${KEY_CUSTOM_EVENT_ID} INTEGER")
                }
            }
        }
    }

    private fun SQLiteDatabase.upgradeLocationRecordsToV6() {
        select(LOCATIONS_TABLE).limit(0).exec {
            transaction {
                if (getColumnIndex(KEY_TRACKER_EVENT_ID) == -1) {
                    execSQL("ALTER TABLE ${LOCATIONS_TABLE} ADD COLUMN ${KEY_TRACKER_EVENT_ID} INTEGER")
                }
            }
        }
    }

    private fun SQLiteDatabase.upgradeLocationRecordsToV5() {
        select(LOCATIONS_TABLE).limit(0).exec {
            transaction {
                if (getColumnIndex(KEY_CHECK_IN_ID) == -1) {
                    execSQL("ALTER TABLE ${LOCATIONS_TABLE} ADD COLUMN ${KEY_CHECK_IN_ID} INTEGER")
                }
            }
        }
    }

    // Each POI column is checked separately, so a table that already has one of them gains only
    // the other.
    private fun SQLiteDatabase.upgradeLocationRecordsToV4() {
        select(LOCATIONS_TABLE).limit(0).exec {
            transaction {
                if (getColumnIndex(KEY_POI_ID) == -1) {
                    execSQL("ALTER TABLE ${LOCATIONS_TABLE} ADD COLUMN ${KEY_POI_ID} INTEGER")
                }
                if (getColumnIndex(KEY_LOCAL_POI_ID) == -1) {
                    execSQL("ALTER TABLE ${LOCATIONS_TABLE} ADD COLUMN ${KEY_LOCAL_POI_ID} INTEGER")
                }
            }
        }
    }

    private fun SQLiteDatabase.upgradeLocationRecordsToV3() {
        select(LOCATIONS_TABLE).limit(0).exec {
            transaction {
                if (getColumnIndex(KEY_TIMESTAMP) == -1) {
                    execSQL("ALTER TABLE ${LOCATIONS_TABLE} ADD COLUMN ${KEY_TIMESTAMP} INTEGER")
                }
            }
        }
    }

    // The photo path column is TEXT, while event and orientation are INTEGER, matching the types
    // in createLocationRecordsTable.
    private fun SQLiteDatabase.upgradeLocationRecordsToV2() {
        select(LOCATIONS_TABLE).limit(0).exec {
            transaction {
                if (getColumnIndex(KEY_EVENT) == -1) {
                    execSQL("ALTER TABLE ${LOCATIONS_TABLE} ADD COLUMN ${KEY_EVENT} INTEGER")
                }
                if (getColumnIndex(KEY_PHOTO_PATH) == -1) {
                    execSQL("ALTER TABLE ${LOCATIONS_TABLE} ADD COLUMN ${KEY_PHOTO_PATH} TEXT")
                }
                if (getColumnIndex(KEY_PHOTO_ORIENTATION) == -1) {
                    execSQL("ALTER TABLE ${LOCATIONS_TABLE} ADD COLUMN ${KEY_PHOTO_ORIENTATION} INTEGER")
                }
            }
        }
    }

    // Rows that existed before the timestamp column was added hold NULL in it, and SQLite sorts
    // NULLs first in ascending order, so those rows come out first; at most max rows are returned.
    fun getOldestLocations(max: Int): List<DBLocation> {
        return readableDatabase.select(LOCATIONS_TABLE)
            .orderBy(KEY_TIMESTAMP, SqlOrderDirection.ASC)
            .limit(max)
            .exec {
                parseList(
                    object : RowParser<DBLocation> {
                        // The columns array is ignored; the row is built from the cursor at the
                        // position parseList has moved it to.
                        override fun parseRow(columns: Array<Any?>): DBLocation {
                            return this@exec.toDBLocation()
                        }
                    })
            }
    }

    // Returns the new row id, or -1 if SQLite rejects the insert; a null imageProps stores NULL in
    // both photo columns.
    fun insertLocation(location: String, imageProps: ImageProps?, event: Int, timestamp: Long,
                       checkinID: Long, customEventId: Long, poiId: Long, poiLocalId: Long, trackerEventId: Long): Long {
        return writableDatabase.insert(
            LOCATIONS_TABLE,
            KEY_STRING_LOCATION to location,
            KEY_EVENT to event,
            KEY_PHOTO_PATH to imageProps?.path,
            KEY_PHOTO_ORIENTATION to imageProps?.rotation,
            KEY_TIMESTAMP to timestamp,
            KEY_POI_ID to poiId,
            KEY_LOCAL_POI_ID to poiLocalId,
            KEY_CHECK_IN_ID to checkinID,
            KEY_TRACKER_EVENT_ID to trackerEventId,
            KEY_CUSTOM_EVENT_ID to customEventId
        )
    }

    fun size(): Long {
        // Counts every row in the table through a COUNT query, whatever the row's event or ids.
        return DatabaseUtils.queryNumEntries(readableDatabase, LOCATIONS_TABLE)
    }

    fun removeLocation(id: Long): Boolean {
        // Anko fills {id} from the named argument, so the result is true only when a row with that
        // id existed and was removed.
        return writableDatabase.delete(LOCATIONS_TABLE, "$KEY_ID = {id}", "id" to id) > 0
    }

    // Replaces the poiId value inside the serialized location of check-ins still bound to a local POI
    fun updatePoiIdInCheckIns(serverPoiId: Long, localPoiId: Long) {
        Log.d("updatePoiIdInCheckIns localPoiId=${localPoiId} serverPoiId=${serverPoiId}", null, true)
        // -1 marks the absence of a local POI, so nothing is read or changed.
        if (localPoiId != -1L) {
            writableDatabase.transaction {
                val pendingUpdates: MutableList<Pair<Long, String>> = mutableListOf()
                // Only rows still carrying poi_id -1 match; after the update they hold
                // serverPoiId, so calling again with the same ids changes nothing.
                select(LOCATIONS_TABLE)
                    .whereArgs(
                        "$KEY_LOCAL_POI_ID = {id} AND $KEY_POI_ID = {minusOne}",
                        "id" to localPoiId,
                        "minusOne" to -1
                    ).exec {
                        // Rewrites are collected first and written after exec has closed the
                        // cursor, so the table is not modified while it is still being read.
                        this.moveToFirst();
                        while (!isAfterLast) {
                            val dbLocation = this.toDBLocation()
                            val strLocation = dbLocation.locationStr
                            // Only the first occurrence of the tag is replaced, and rows whose
                            // string lacks it keep poi_id -1 because no update is queued for them.
                            val index = strLocation.indexOf(POI_ID)
                            if (index > -1) {
                                val beforeTag = strLocation.substring(0, index)
                                val tagDelimiterIndex = strLocation.indexOf("%3B%3B", index)
                                // With no delimiter after the tag, the rest of the string is
                                // dropped and the new tag ends it.
                                var afterTag =
                                    if (tagDelimiterIndex != -1) strLocation.substring(
                                        tagDelimiterIndex
                                    ) else ""
                                // For "a%3B%3BpoiId%3D%3D5%3B%3Bb" and serverPoiId 42, the result
                                // is "a%3B%3BpoiId%3D%3D42%3B%3Bb".
                                val newStrLocaiton = beforeTag + "${POI_ID}%3D%3D${serverPoiId}" + afterTag
                                pendingUpdates.add(Pair(dbLocation.id, newStrLocaiton));
                            }
                            moveToNext();
                        }
                    }
                // All updates run in the same transaction as the select, so an exception leaves
                // every row unchanged.
                for (pendingUpdate in pendingUpdates) {
                    Log.d("updatePoiIdInCheckIns localPoiId=${pendingUpdate.first} serverPoiId=${serverPoiId} str=${pendingUpdate.second}", null, true)
                    update(
                        LOCATIONS_TABLE,
                        KEY_POI_ID to serverPoiId,
                        KEY_STRING_LOCATION to pendingUpdate.second
                    ).whereArgs(
                        "$KEY_ID = {id}",
                        "id" to pendingUpdate.first
                    ).exec()
                }
            }
        }
    }

    fun updateLocationStr(id: Long, serializedLocation: String) {
        // The id is bound as a string argument to the ? placeholder; an unknown id updates no row.
        writableDatabase.update(LOCATIONS_TABLE, KEY_STRING_LOCATION to serializedLocation)
            .whereSimple("$KEY_ID = ?", id.toString())
            .exec()
    }

    companion object {
        private const val DATABASE_NAME = "location_database.db"
        /**
         * Raising this number makes the helper call onUpgrade on existing databases the next time
         * one is opened.
         */
        private const val DATABASE_VERSION = 8

        private const val LOCATIONS_TABLE = "locations"
        const val KEY_ID = "_id"
        const val KEY_STRING_LOCATION = "str_location"
        const val KEY_EVENT = "event"
        const val KEY_PHOTO_PATH = "photo_path"
        const val KEY_PHOTO_ORIENTATION = "photo_orientation"
        const val KEY_TIMESTAMP = "timestamp"
        const val KEY_POI_ID = "poi_id"
        const val KEY_LOCAL_POI_ID = "local_poi_id"
        const val KEY_CHECK_IN_ID = "check_in_id"
        const val KEY_TRACKER_EVENT_ID = "tracker_event_id"
        const val KEY_CUSTOM_EVENT_ID = "custom_event_id"

        /**
         * The tag is searched for literally inside the serialized location string by
         * updatePoiIdInCheckIns.
         */
        const val POI_ID = "poiId"

        private var instance: LocationDB? = null

        @Synchronized
        fun getInstance(context: Context): LocationDB {
            if (instance == null) {
                instance =
                    LocationDB(
                        context
                    )
            }
            return instance!!
        }
    }
}

/**
 * Instance of the LocationDB from this Context's application context.
 */
val Context.locationDB: LocationDB
    get() = LocationDB.getInstance(applicationContext)
