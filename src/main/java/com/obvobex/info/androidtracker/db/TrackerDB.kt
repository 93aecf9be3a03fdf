/*
 * Singleton SQLite store built on Anko's ManagedSQLiteOpenHelper, holding the event log, route
 * visits, POIs, POI groups and check-in photos in tracker.db. onCreate builds all five tables in
 * their current shape; onUpgrade instead walks a chain of steps gated on the old version, mostly
 * adding a column only after checking the cursor's column list. Callers get the instance through
 * getInstance or Context.trackerDB, and the query methods open the database through readableDB or
 * writableDB, which log a warning on the main thread. Route visits are joined at read time with
 * check-ins loaded from AppDB, and clean prunes visits older than three months.
 */
package com.obvobex.info.androidtracker.db

import android.content.Context
import android.location.Location
import android.os.Looper
import com.google.android.gms.maps.model.LatLng
import com.obvobex.info.androidtracker.Log
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.obvobex.info.androidtracker.app.DownloadPrefsRepository
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.models.CheckInPhoto
import com.obvobex.info.androidtracker.models.RouteVisit
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.anko.db.AUTOINCREMENT
import org.jetbrains.anko.db.DEFAULT
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.REAL
import org.jetbrains.anko.db.RowParser
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.dropTable
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select
import org.jetbrains.anko.db.transaction
import org.jetbrains.anko.db.update

/**
 * Uses the application context so the cached singleton never holds an Activity; the context only
 * matters on the first call, when getInstance builds the instance.
 */
val Context.trackerDB: TrackerDB
    get() = TrackerDB.getInstance(applicationContext)

/**
 * Keeps only latitude and longitude; altitude, accuracy and time are dropped.
 */
fun Location.toLatLng() = LatLng(latitude, longitude)

/**
 * Returns true if the current thread is the main (UI) thread.
 *
 * @return true if the current thread is the main (UI) thread.
 *
 * @see [Looper]
 *
 * @see [Looper.getMainLooper]
 */
fun isOnMainThread(): Boolean {
    return Thread.currentThread() == Looper.getMainLooper().thread
}

/**
 * Checks if the current thread is the main thread (UI).
 * Throws an exception if it is on the main thread and [allowMainThread] is false,
 * otherwise logs a warning.
 *
 * @param allowMainThread Whether to only log a warning instead of throwing if the current thread is the main thread
 *
 * @see [isOnMainThread]
 *
 * @see [Looper.getMainLooper]
 */
fun assertNotOnMainThread(allowMainThread: Boolean = true) {
    if (isOnMainThread()) {
        // The exception is built in both branches; its stack trace records the caller that touched
        // storage, whether it is thrown or only logged.
        val ex = IllegalStateException("Cannot access storage on the main " +
                "thread since it may potentially lock the UI for a long periods of time.")
        if (!allowMainThread) {
            throw ex
        } else {
            Log.w("StrictMode", ex, false)
        }
    }
}

/**
 * The constructor is public, but getInstance caches a single instance that the rest of this class
 * and Context.trackerDB rely on.
 */
class TrackerDB(val context: Context) : ManagedSQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Built with the helper itself, so it works on this same database; the cast throws
     * ClassCastException unless the application class is TrackerApp.
     */
    val historyEventRepository = HistoryEventRepository(
        HistoryEventDao_Impl(this@TrackerDB),
        this@TrackerDB, (context.applicationContext as TrackerApp).preferences
    )

    /**
     * Called only when tracker.db does not exist yet; the tables are created straight in version
     * 24's layout, so none of the upgrade steps run for a new install.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        db?.apply {
            createEventTable(db)
            createRouteVisits(db)
            createPoiTable(db)
            createPoiGroupTable(db)
            createCheckInPhotoTable(db)
        }
    }

    /**
     * An insert that leaves out event_id stores -1 there.
     */
    private fun createCheckInPhotoTable(db: SQLiteDatabase) {
        db.createTable(
            TABLE_CHECK_IN_PHOTOS,
            true,
            KEY_ID to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
            KEY_PHOTO_ID to INTEGER,
            KEY_PATH to TEXT,
            KEY_URI to TEXT,
            KEY_ORIENTATION to INTEGER,
            KEY_TIMESTAMP to INTEGER,
            KEY_EVENT_ID to INTEGER + DEFAULT("-1")
        )
    }

    /**
     * status defaults to 0 and event_id to -1 when an insert leaves them out.
     */
    private fun createPoiGroupTable(db: SQLiteDatabase) {
        db.createTable(
            TABLE_POI_GROUPS,
            true,
            KEY_ID to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
            KEY_SERVER_ID to INTEGER,
            KEY_NAME to TEXT,
            KEY_COLOR to TEXT,
            KEY_SYNCED to INTEGER,
            KEY_STATUS to INTEGER + DEFAULT("0"),
            KEY_EVENT_ID to INTEGER + DEFAULT("-1")
        )
    }

    /**
     * Lists every current POI column, including those the upgrade steps add, so on a freshly
     * created table each column check in upgradePOITable finds the column present.
     */
    private fun createPoiTable(db: SQLiteDatabase) {
        db.createTable(
            TABLE_POIS,
            true,
            KEY_ID to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
            KEY_SERVER_ID to INTEGER,
            KEY_LATITUDE to REAL,
            KEY_LONGITUDE to REAL,
            KEY_RADIUS to INTEGER,
            KEY_VERTICES to TEXT,
            KEY_NAME to TEXT,
            KEY_GROUP_ID to INTEGER,
            KEY_LOCAL_GROUP_ID to INTEGER,
            KEY_TYPE to INTEGER,
            KEY_IS_ROUND to INTEGER,
            KEY_CONTACT to TEXT,
            KEY_SW_LONGITUDE to REAL,
            KEY_SW_LATITUDE to REAL,
            KEY_NE_LONGITUDE to REAL,
            KEY_NE_LATITUDE to REAL,
            KEY_SYNCED to INTEGER,
            KEY_STATUS to INTEGER + DEFAULT("0"),
            KEY_EVENT_ID to INTEGER + DEFAULT("-1"),
            KEY_CUSTOM_FIELDS to TEXT,
            KEY_USE_AS_ADDRESS to INTEGER,
            KEY_ADDRESS to TEXT,
            KEY_AREA to REAL,
            KEY_REMOTE_ID to TEXT
        )
    }

    /**
     * Column names here are literals, also used in upgradeEventLog and clearEverything, so a
     * rename must be made in each place.
     */
    private fun createEventTable(db: SQLiteDatabase) {
        db.createTable(
            "event_log",
            true,
            KEY_ID to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
            "event_type" to TEXT,
            "event_timestamp" to INTEGER,
            "event_extras" to TEXT,
            "event_uploaded" to INTEGER,
            "check_in_id" to INTEGER + DEFAULT("-1"),
            "custom_event_id" to INTEGER + DEFAULT("-1"),
            "event_status" to INTEGER + DEFAULT("0"),
            "event_error_message" to TEXT
        )
    }

    /**
     * check_in_id has no default here, unlike event_log; effective holds the check-in type passed
     * to addRouteVisit.
     */
    private fun createRouteVisits(db: SQLiteDatabase) {
        db.createTable(
            TABLE_ROUTE_VISITS,
            true,
            KEY_ID to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
            KEY_TIMESTAMP to INTEGER,
            KEY_VEHICLE_ROUTE_ID to INTEGER,
            KEY_ROUTE_NAME to TEXT,
            KEY_POI_GROUP_ID to INTEGER,
            KEY_EFFECTIVE to INTEGER,
            "check_in_id" to INTEGER,
            KEY_POI_TYPE to INTEGER
        )
    }

    /**
     * Each step compares oldVersion with a threshold, so one upgrade applies every later step in
     * order. From version 15, for example, the event log gets event_status, event_error_message
     * and the custom_event_id check; route visits are kept because 15 > 4; POI groups get the
     * status step; POIs get custom fields, status, use_as_address, address, area, remoteId and
     * contact; check-in photos get the uri check.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        db?.apply {
            upgradeEventLog(db, oldVersion)
            if (oldVersion <= 4) {
                upgradeRouteVisits(db)
            }
            upgradePOIGroupTable(db, oldVersion)
            upgradePOITable(db, oldVersion)
            upgradeCheckInPhoto(db, oldVersion)
        }
    }

    private fun upgradeCheckInPhoto(db: SQLiteDatabase, oldVersion: Int) {
        if (oldVersion <= 13) {
            // This ALTER has no DEFAULT, so photo rows that existed before get NULL in event_id
            // rather than -1.
            db.execSQL("ALTER TABLE $TABLE_CHECK_IN_PHOTOS ADD $KEY_EVENT_ID INTEGER")
        }
        if (oldVersion <= 23) {
            // limit(0) returns no rows, but the cursor still lists the table's columns; every
            // existence check in this class uses this to decide whether to ALTER.
            db.select(TABLE_CHECK_IN_PHOTOS)
                .limit(0).exec {
                    if (getColumnIndex(KEY_URI) == -1) {
                        db.execSQL("ALTER TABLE $TABLE_CHECK_IN_PHOTOS ADD $KEY_URI TEXT")
                    }
                }
        }
    }

    private fun upgradePOIGroupTable(db: SQLiteDatabase, oldVersion: Int) {
        // Runs on every upgrade whatever oldVersion is; upgradePOITable sets the same value again.
        DownloadPrefsRepository.fromContext(context).poisChangedDate = 0L

        if (oldVersion < 9) {
            // Databases before version 9 lose all stored groups; the rebuilt table already has
            // every column, so the later checks skip their ALTERs.
            db.dropTable(TABLE_POI_GROUPS, true)
            createPoiGroupTable(db)
        }
        if (oldVersion < 12) {
            db.select(TABLE_POI_GROUPS)
                .limit(0).exec {
                    if (getColumnIndex(KEY_EVENT_ID) == -1) {
                        db.execSQL("ALTER TABLE $TABLE_POI_GROUPS ADD $KEY_EVENT_ID INTEGER")
                    }
                }
        }
        if (oldVersion <= 17) {
            db.select(TABLE_POI_GROUPS)
                .limit(0).exec {
                    if (getColumnIndex(KEY_STATUS) == -1) {
                        db.execSQL("ALTER TABLE $TABLE_POI_GROUPS ADD $KEY_STATUS INTEGER")
                    }
                }
            // Runs even when status already existed: every group with synced = 0 gets status 2,
            // and the rest keep their status, which is NULL for rows that existed when the ALTER
            // added the column.
            val statusUpdateCol = ContentValues(1)
            statusUpdateCol.put(KEY_STATUS, 2)
            db.update(
                TABLE_POI_GROUPS,
                statusUpdateCol,
                "$KEY_SYNCED = ?",
                arrayOf("0")
            )
        }
    }

    private fun upgradePOITable(db: SQLiteDatabase, oldVersion: Int) {
        DownloadPrefsRepository.fromContext(context).poisChangedDate = 0L


        // All POIs are dropped and the table is rebuilt with every current column, so the checks
        // below find nothing to add.
        if (oldVersion < 9) {
            db.dropTable(TABLE_POIS, true)
            createPoiTable(db)
        }
        if (oldVersion < 12) {
            db.select(TABLE_POIS)
                .limit(0).exec {
                    if (getColumnIndex(KEY_EVENT_ID) == -1) {
                        db.execSQL("ALTER TABLE $TABLE_POIS ADD $KEY_EVENT_ID INTEGER")
                    }
                }
        }
        if (oldVersion < 16) {
            db.select(TABLE_POIS)
                .limit(0).exec {
                    if (getColumnIndex(KEY_CUSTOM_FIELDS) == -1) {
                        db.execSQL("ALTER TABLE $TABLE_POIS ADD $KEY_CUSTOM_FIELDS TEXT")
                    }
                }
        }
        if (oldVersion <= 16) {
            db.select(TABLE_POIS)
                .limit(0).exec {
                    if (getColumnIndex(KEY_STATUS) == -1) {
                        // Here the column gets DEFAULT 0, so rows with synced = 1 read 0 and this
                        // update moves synced = 0 rows to 2; unlike the group table, the update
                        // only runs when the column was just added.
                        db.execSQL("ALTER TABLE $TABLE_POIS ADD $KEY_STATUS INTEGER DEFAULT 0")
                        val statusUpdateCol = ContentValues(1)
                        statusUpdateCol.put(KEY_STATUS, 2)
                        db.update(TABLE_POIS, statusUpdateCol, "$KEY_SYNCED = ?", arrayOf("0"))
                    }
                }
        }
        if (oldVersion <= 19) {
            db.select(TABLE_POIS)
                .limit(0).exec {
                    if (getColumnIndex(KEY_USE_AS_ADDRESS) == -1) {
                        db.execSQL("ALTER TABLE $TABLE_POIS ADD $KEY_USE_AS_ADDRESS INTEGER")
                    }
                }
        }
        if (oldVersion <= 20) {
            db.select(TABLE_POIS)
                .limit(0).exec {
                    if (getColumnIndex(KEY_ADDRESS) == -1) {
                        db.execSQL("ALTER TABLE $TABLE_POIS ADD COLUMN $KEY_ADDRESS TEXT")
                    }
                }
        }
        if (oldVersion <= 21) {
            db.select(TABLE_POIS)
                .limit(0).exec {
                    if (getColumnIndex(KEY_AREA) == -1) {
                        db.execSQL("ALTER TABLE $TABLE_POIS ADD COLUMN $KEY_AREA REAL")
                    }
                }
        }
        if (oldVersion <= 22) {
            db.select(TABLE_POIS)
                .limit(0).exec {
                    if (getColumnIndex(KEY_REMOTE_ID) == -1) {
                        db.execSQL("ALTER TABLE $TABLE_POIS ADD COLUMN $KEY_REMOTE_ID TEXT")
                    }
                }
            // Two checks share this threshold, so a database at version 22 or below gets both
            // remoteId and contact if either is missing.
            db.select(TABLE_POIS)
                .limit(0).exec {
                    if (getColumnIndex(KEY_CONTACT) == -1) {
                        db.execSQL("ALTER TABLE $TABLE_POIS ADD COLUMN $KEY_CONTACT TEXT")
                    }
                }
        }
    }

    /**
     * Only reached for oldVersion <= 4; it discards every stored visit.
     */
    private fun upgradeRouteVisits(db: SQLiteDatabase) {
        db.dropTable(TABLE_ROUTE_VISITS, true)
        createRouteVisits(db)
    }

    private fun upgradeEventLog(db: SQLiteDatabase, oldVersion: Int) {
        // The fresh table already holds every column, so the else branch with its later steps is
        // skipped entirely.
        if (oldVersion <= 4) {
            db.dropTable("event_log", true)
            createEventTable(db)
        } else {
            // All later steps share one Anko transaction, so they commit together or, if one
            // throws, none do; only custom_event_id is checked for before its ALTER.
            db.transaction {
                if (oldVersion <= 9) {
                    db.execSQL("ALTER TABLE event_log ADD event_uploaded INTEGER")
                }
                if (oldVersion <= 10) {
                    // mark all existing events as uploaded
                    db.update(
                        "event_log",
                        "event_uploaded" to 1
                    ).exec()
                }
                if (oldVersion <= 12) {
                    db.execSQL("ALTER TABLE event_log ADD check_in_id INTEGER DEFAULT -1")
                }
                // The oldVersion <= 10 step has already set event_uploaded = 1 on every row, so
                // this update only matches rows when upgrading from 11 to 16; from 9, every event
                // ends with status 0.
                if (oldVersion <= 16) {
                    db.execSQL("ALTER TABLE event_log ADD event_status INTEGER DEFAULT 0")
                    val statusUpdateCol = ContentValues(1)
                    statusUpdateCol.put("event_status", 2)
                    db.update(
                        "event_log",
                        statusUpdateCol,
                        "event_uploaded = ?",
                        arrayOf("0")
                    )
                }
                if (oldVersion <= 18) {
                    db.execSQL("ALTER TABLE event_log ADD event_error_message TEXT")
                }
                if (oldVersion <= 23) {
                    db.select("event_log")
                        .limit(0).exec {
                            if (getColumnIndex("custom_event_id") == -1) {
                                db.execSQL("ALTER TABLE event_log ADD custom_event_id INTEGER DEFAULT -1")
                            }
                        }
                }
            }
        }
    }

    companion object {
        const val DATABASE_NAME = "tracker.db"

        // Increment this when you want to upgrade the DB
        const val DATABASE_VERSION = 24

        /**
         * Only written inside the synchronized getInstance.
         */
        private var instance: TrackerDB? = null

        /**
         * Synchronized on the companion, so concurrent first calls build one instance; the first
         * caller's context is kept and later ones are ignored.
         */
        @Synchronized
        fun getInstance(context: Context): TrackerDB {
            if (instance == null) {
                instance = TrackerDB(context)
            }

            return instance!!
        }

        const val TABLE_POIS = "pois"
        const val TABLE_POI_GROUPS = "poi_groups"

        /**
         * Primary key column name shared by every table this helper creates.
         */
        const val KEY_ID = "id"

        // POI
        const val KEY_SERVER_ID = "server_id"
        const val KEY_LATITUDE = "latitude"
        const val KEY_LONGITUDE = "longitude"
        const val KEY_RADIUS = "radius"
        const val KEY_VERTICES = "vertices"
        const val KEY_NAME = "name"
        const val KEY_GROUP_ID = "group_id"
        const val KEY_LOCAL_GROUP_ID = "local_group_id"
        const val KEY_TYPE = "type"
        const val KEY_IS_ROUND = "is_round"
        const val KEY_CONTACT = "contact"
        const val KEY_SW_LONGITUDE = "sw_longitude"
        const val KEY_SW_LATITUDE = "sw_latitude"
        const val KEY_NE_LONGITUDE = "ne_longitude"
        const val KEY_NE_LATITUDE = "ne_latitude"

        // POI GROUP
        const val KEY_COLOR = "color"
        const val KEY_SYNCED = "synced"
        const val KEY_STATUS = "status"
        const val KEY_EVENT_ID = "event_id"
        const val KEY_CUSTOM_FIELDS = "custom_fields"
        const val KEY_USE_AS_ADDRESS = "use_as_address"
        const val KEY_ADDRESS = "address"
        const val KEY_AREA = "area"
        const val KEY_REMOTE_ID = "remoteId"


        // route visit
        private const val TABLE_ROUTE_VISITS = "route_visits"
        /**
         * Shared by route_visits and check_in_photos; for route visits clean compares it against a
         * millisecond cutoff.
         */
        private const val KEY_TIMESTAMP = "timestamp"
        private const val KEY_VEHICLE_ROUTE_ID = "vehicle_route_id"
        private const val KEY_ROUTE_NAME = "route_name"
        private const val KEY_POI_GROUP_ID = "poi_group_id"
        private const val KEY_EFFECTIVE = "effective"
        private const val KEY_POI_TYPE = "poi_type"

        // check in photo
        const val TABLE_CHECK_IN_PHOTOS = "check_in_photos"
        private const val KEY_PHOTO_ID = "photo_id"
        private const val KEY_PATH = "path"
        private const val KEY_URI = "uri"
        private const val KEY_ORIENTATION = "orientation"

        /**
         * Sets the time of this calendar to midnight and returns the same calendar
         */
        @JvmStatic
        fun Calendar.setToMidnight(): Calendar {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            return this
        }
    }

    /**
     * Cleans the event log through its repository, then removes route visits stamped before
     * midnight three months back; e.g. on day D of a month, visits before 00:00 of day D three
     * months earlier are deleted.
     */
    fun clean() {

        // needUpgrade is true when the open database's version is below DATABASE_VERSION; in that
        // case nothing is deleted.
        if (readableDB.needUpgrade(DATABASE_VERSION)) {
            return
        }

        // clean the event log
        historyEventRepository.clean()

        // clean the route visits
        writableDB.delete(
            TABLE_ROUTE_VISITS, "$KEY_TIMESTAMP < {date}",
            "date" to monthsAgo(3).timeInMillis
        )
    }

    /**
     * Empties all five tables in one transaction but keeps their schema; if any delete fails,
     * every table stays as it was.
     */
    fun clearEverything() {
        writableDB.transaction {
            delete("event_log")
            delete(TABLE_ROUTE_VISITS)
            delete(TABLE_POIS)
            delete(TABLE_POI_GROUPS)
            delete(TABLE_CHECK_IN_PHOTOS)
        }
    }


    /**
     * Starts from today's midnight, then steps back; Calendar clamps the day when the target month
     * is shorter, so the 31st minus three months can land on the 30th.
     */
    private fun monthsAgo(months: Int): Calendar {
        return Calendar.getInstance().setToMidnight().apply {
            add(Calendar.MONTH, 0 - months)
        }
    }

    /**
     * Both getters only warn, never throw, on the main thread because they pass allowMainThread =
     * true.
     */
    internal val writableDB: SQLiteDatabase
        get() {
            assertNotOnMainThread(true)
            return writableDatabase
        }

    internal val readableDB: SQLiteDatabase
        get() {
            assertNotOnMainThread(true)
            return readableDatabase
        }

    // route visits

    fun addRouteVisit(
        timestamp: Long,
        vehicleRouteId: Long,
        vehicleRouteName: String,
        poiGroupId: Long,
        checkInType: Int,
        checkInId: Long,
        poiType: Int
    ) {
        // The new row id returned by insert is discarded.
        writableDB.insert(
            TABLE_ROUTE_VISITS,
            KEY_TIMESTAMP to timestamp,
            KEY_VEHICLE_ROUTE_ID to vehicleRouteId,
            KEY_ROUTE_NAME to vehicleRouteName,
            KEY_POI_GROUP_ID to poiGroupId,
            KEY_EFFECTIVE to checkInType,
            "check_in_id" to checkInId,
            KEY_POI_TYPE to poiType
        )
    }

    /**
     * Reads every visit of one route and, for each row, loads its check-in from AppDB with a
     * separate blocking query. With deleteInvalid, visits of every other route are deleted after
     * the read, so the returned data is not affected.
     */
    fun routeVisits(
        vehicleRouteId: Long,
        deleteInvalid: Boolean = false
    ): Map<Long, RouteVisit> {
        val rideVisits: List<RouteVisit> =
            readableDB
                .select(TABLE_ROUTE_VISITS)
                .whereArgs(
                    "$KEY_VEHICLE_ROUTE_ID = {rid}",
                    "rid" to vehicleRouteId
                )
                .exec {
                    parseList(object : RowParser<RouteVisit> {
                        override fun parseRow(columns: Array<Any?>): RouteVisit {
                            // The poi_group_id column is what RouteVisit receives as its second
                            // argument; the map key below comes from the check-in instead.
                            val poiId = getLong(getColumnIndexOrThrow(KEY_POI_GROUP_ID))
                            val checkInId = getLong(getColumnIndexOrThrow("check_in_id"))
                            val checkIn = AppDB.getInstance(context).checkInDao().loadById(checkInId)
                            val visit = RouteVisit(checkIn, poiId)
                            visit.id = getLong(getColumnIndexOrThrow(KEY_ID))
                            visit.vehicleRouteID = getLong(getColumnIndexOrThrow(KEY_VEHICLE_ROUTE_ID))
                            visit.poiType = getInt(getColumnIndexOrThrow(KEY_POI_TYPE))
                            visit.timestamp = getLong(getColumnIndexOrThrow(KEY_TIMESTAMP))
                            return visit
                        }
                    })
                }

        if (deleteInvalid) {
            // delete all other visits by other ride id
            writableDB.delete(
                TABLE_ROUTE_VISITS, "$KEY_VEHICLE_ROUTE_ID != {rid}",
                "rid" to vehicleRouteId
            )
        }

        // Keyed by the check-in's poiId, or -1 when no check-in was found; rows with the same key
        // overwrite each other, so the last one read wins while the key keeps its first position.
        // Three visits with missing check-ins end up as one entry under -1.
        val map = LinkedHashMap<Long, RouteVisit>()
        rideVisits.forEach {
            map[it.checkIn?.poiId ?: -1L] = it
        }

        return map
    }

    /**
     * Runs on the IO dispatcher, so a call from the main thread does not set off the warning in
     * writableDB; returns the number of rows removed.
     */
    suspend fun deleteRouteVisits() = withContext(Dispatchers.IO) {
        return@withContext writableDB.delete(
            TABLE_ROUTE_VISITS
        )
    }

    /**
     * Returns the new row id, or -1 if SQLite's insert fails; a null uri is stored as NULL.
     */
    fun insertCheckInPhoto(
        photoID: Long,
        path: String,
        uri: String?,
        orientation: Int,
        timestamp: Long,
        eventId: Long
    ): Long =
        writableDB.insert(
            TABLE_CHECK_IN_PHOTOS,
            KEY_PHOTO_ID to photoID,
            KEY_PATH to path,
            KEY_URI to uri,
            KEY_ORIENTATION to orientation,
            KEY_TIMESTAMP to timestamp,
            KEY_EVENT_ID to eventId
        )

    fun deleteCheckInPhotos() {
        writableDB.delete(TABLE_CHECK_IN_PHOTOS)
    }

    /**
     * getColumnIndexOrThrow makes parsing throw IllegalArgumentException if the table lacks any of
     * these columns; with no ORDER BY, rows come in SQLite's default order.
     */
    fun allCheckInPhotos(): List<CheckInPhoto> =
        readableDB
            .select(TABLE_CHECK_IN_PHOTOS)
            .exec {
                parseList(object : RowParser<CheckInPhoto> {
                    override fun parseRow(columns: Array<Any?>): CheckInPhoto {
                        val id = getLong(getColumnIndexOrThrow(KEY_ID))
                        val photoId = getLong(getColumnIndexOrThrow(KEY_PHOTO_ID))
                        val path = getString(getColumnIndexOrThrow(KEY_PATH))
                        val uri = getString(getColumnIndexOrThrow(KEY_URI))
                        val orientation = getInt(getColumnIndexOrThrow(KEY_ORIENTATION))
                        val timestamp = getLong(getColumnIndexOrThrow(KEY_TIMESTAMP))
                        val eventId = getLong(getColumnIndexOrThrow(KEY_EVENT_ID))
                        return CheckInPhoto(
                            id, photoId, path, uri, orientation, timestamp, eventId
                        )
                    }
                })
            }
}
