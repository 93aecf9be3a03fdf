/*
 * Records tracker events in the event_log SQLite table and reads them back, mostly through Anko's
 * query DSL on TrackerDB, with a few calls handed to HistoryEventDao. Callers insert events with
 * addEvent, then move them between status values: selections treat status 2 as pending, uploads
 * set status 0, and the unseen count looks for status 1. A "last seen" timestamp is cached in
 * memory and stored in SharedPreferences, and getUnseenErrorsCount counts status 1 rows newer than
 * it. Read paths default to a window starting at midnight three months ago, and clean deletes rows
 * older than that same cutoff.
 */
package com.obvobex.info.androidtracker.db

import android.content.SharedPreferences
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.lifecycle.LiveData
import com.obvobex.info.androidtracker.models.TrackerEvent
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.anko.db.MapRowParser
import org.jetbrains.anko.db.RowParser
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select
import org.jetbrains.anko.db.transaction
import org.jetbrains.anko.db.update

class HistoryEventRepository(
        private val historyEventDao: HistoryEventDao,
        val trackerDB: TrackerDB,
        val preferences: SharedPreferences
) {

    /**
     * Memory cache for the seen timestamp; 0 means nothing has been set since construction, so the
     * getter reads the preference instead.
     */
    private var lastErrorSeenTimestamp: Long = 0

    // In-memory value takes precedence; falls back to the stored preference until first set
    private var lastHistorySeenTimestamp: Long
        get() = if (lastErrorSeenTimestamp == 0L) {
            preferences.getLong(LAST_HISTORY_SEEN_TIMESTAMP, 0)
        } else {
            lastErrorSeenTimestamp
        }
        set(value) = with(preferences.edit()){
            putLong(LAST_HISTORY_SEEN_TIMESTAMP, value)
            apply()
            lastErrorSeenTimestamp = value
        }

    /**
     * Fetched once at construction, so every call to getEventsWithError returns this same LiveData
     * instance.
     */
    private val eventsWithError: LiveData<List<HistoryEventEntity>> = historyEventDao.eventsWithErrorStatus()

    fun getEventsWithError() = eventsWithError
    fun setErrorSeen(timestamp: Long = System.currentTimeMillis()) { lastHistorySeenTimestamp = timestamp }
    /**
     * Counts rows with status 1 and a timestamp strictly after the last seen one, run on the IO
     * dispatcher because it queries SQLite.
     */
    suspend fun getUnseenErrorsCount() = withContext(Dispatchers.IO) { countTrackerEvents(lastHistorySeenTimestamp, 1) }

    companion object {
        /**
         * Column names of event_log, shared by every query here, so renaming a column must be
         * matched in the table.
         */
        const val KEY_EVENT_TYPE = "event_type"
        const val KEY_EVENT_TIMESTAMP = "event_timestamp"
        const val KEY_EVENT_UPLOADED = "event_uploaded"
        const val KEY_EVENT_STATUS = "event_status"
        const val KEY_EVENT_EXTRAS = "event_extras"
        const val KEY_CHECK_IN_ID = "check_in_id"
        const val KEY_CUSTOM_EVENT_ID = "custom_event_id"
        const val TABLE_EVENT_LOG = "event_log"
        const val KEY_EVENT_ERROR_MESSAGE = "event_error_message"

        const val LAST_HISTORY_SEEN_TIMESTAMP = "LAST_HISTORY_SEEN_TIMESTAMP"
    }

    fun addEvent(event: TrackerEvent): Long {
        // Returns the new row id, or -1 if SQLiteDatabase.insert fails.
        return trackerDB.writableDB.insert(TABLE_EVENT_LOG,
                KEY_EVENT_TYPE to event.type.value,
                KEY_EVENT_TIMESTAMP to event.timestamp,
                KEY_EVENT_EXTRAS to event.extras,
                KEY_EVENT_STATUS to event.status,
                KEY_CHECK_IN_ID to event.checkInId,
                KEY_CUSTOM_EVENT_ID to event.customEventId)
    }

    fun updateTrackerEventStatus(id: Long, status: RetryState.Status, errorMessage: String = ""): Int {
        return historyEventDao.updateById(id = id, status = status.toInt(),
                errorMessage = errorMessage)
    }

    fun updateTrackerEventExtras(id: Long, extras: String): Int {
        // Returns the number of rows changed, which is 0 when no row has this id.
        return trackerDB.writableDB.update(TABLE_EVENT_LOG,
                KEY_EVENT_EXTRAS to extras)
                .whereSimple("id = ?", "$id").exec()
    }

    fun deleteTrackerEvent(id: Long): Int = trackerDB.writableDB.delete(TABLE_EVENT_LOG, "id = {id}", "id" to id)

    /**
     * The select and the update run in one transaction, so the row that was read is the row that
     * gets changed.
     */
    fun updateNearestPendingFormEventByTitleToUploaded(formTitle: String) {
        trackerDB.writableDB.transaction {
            // Picks the newest FORM_FILLED row with status 2 whose extras equal the form title; if
            // none matches, nothing is updated.
            val events = select(TABLE_EVENT_LOG)
                    .whereArgs("$KEY_EVENT_TYPE = {type} AND $KEY_EVENT_EXTRAS = {extras} AND $KEY_EVENT_STATUS = {status}",
                            "type" to TrackerEvent.Type.FORM_FILLED.value,
                            "extras" to formTitle,
                            "status" to 2)
                    .orderBy(KEY_EVENT_TIMESTAMP, SqlOrderDirection.DESC)
                    .limit(1)
                    .exec { parseTrackerEvents(this) }
            events.firstOrNull()?.let { pendingEvent ->
                update(TABLE_EVENT_LOG,
                        KEY_EVENT_STATUS to 0)
                        .whereArgs("id = {id}",
                                "id" to pendingEvent.id).exec()
            }
        }
    }

    /**
     * Marks the oldest pending photo or signature row for this form, at or after fromTimestamp;
     * this is the opposite order to the form update above.
     */
    fun updateNearestPendingFormPhotoEventByTitle(formTitle: String, fromTimestamp: Long, status: Int, message: String? = null) {
        trackerDB.writableDB.transaction {
            selectPendingEventByTypeAndExtras(this,
                listOf(TrackerEvent.Type.FORM_PHOTO, TrackerEvent.Type.FORM_SIGNATURE),
                formTitle, fromTimestamp)
                .firstOrNull()?.let { event ->
                    val pairs: Array<Pair<String, Any>> = if (message != null) {
                        arrayOf(KEY_EVENT_STATUS to status,
                        KEY_EVENT_ERROR_MESSAGE to message)
                    } else {
                        arrayOf(KEY_EVENT_STATUS to status)
                    }
                    update(TABLE_EVENT_LOG, *pairs)
                    .whereArgs("id = {id}", "id" to event.id).exec()
                }
        }
    }

    private fun selectPendingEventByTypeAndExtras(db: SQLiteDatabase, types: List<TrackerEvent.Type>, extras: String, fromTimestamp: Long): List<TrackerEvent> {
        // For two types this builds (event_type = "a" OR event_type = "b"); types must be
        // non-empty, since an empty list would leave just "()" in the clause.
        val typeQuery = types.joinToString(separator=" OR ", prefix="(", postfix=")") {"$KEY_EVENT_TYPE = \"${it.value}\""}
        return db.select(TABLE_EVENT_LOG)
                .whereArgs("$typeQuery AND $KEY_EVENT_EXTRAS = {extras} AND $KEY_EVENT_STATUS = {status} AND $KEY_EVENT_TIMESTAMP >= {timestamp}",
                        "extras" to extras,
                        "status" to 2,
                        "timestamp" to fromTimestamp)
                .orderBy(KEY_EVENT_TIMESTAMP, SqlOrderDirection.ASC)
                .limit(1)
                .exec { parseTrackerEvents(this) }
    }

    fun updateCheckInPhotoToUploaded(id: Long, eventId: Long) {
        trackerDB.writableDB.transaction {
            // An eventId of -1 skips the event update, but the check_in_photos row is still
            // deleted in the same transaction.
            if (eventId != -1L) {
                update(TABLE_EVENT_LOG,
                        KEY_EVENT_UPLOADED to 1,
                        KEY_EVENT_STATUS to 0)
                        .whereSimple("id = ?",
                                eventId.toString()).exec()

            }
            delete("check_in_photos", "id = {id}", "id" to id)
        }
    }

    fun updateAllPhotoEventsToUploaded() {
        // Touches every row of the three photo and signature types, whatever their current status.
        trackerDB.writableDB.update(TABLE_EVENT_LOG,
                KEY_EVENT_UPLOADED to 1,
                KEY_EVENT_STATUS to 0)
                .whereSimple("$KEY_EVENT_TYPE = ? OR $KEY_EVENT_TYPE = ? OR $KEY_EVENT_TYPE = ?",
                        TrackerEvent.Type.CHECK_IN_PHOTO_TAKEN.value,
                        TrackerEvent.Type.CUSTOM_EVENT_PHOTO_TAKEN.value,
                        TrackerEvent.Type.CUSTOM_EVENT_SIGNATURE.value).exec()
    }

    fun allTrackerEvents(
            newerThanTimestamp: Long = monthsAgo(3).timeInMillis,
            status: Int? = null): List<TrackerEvent> {
        // Uses a strict > against the cutoff, so a row stamped exactly at the cutoff is neither
        // listed here nor deleted by clean.
        return trackerDB.readableDB.select(TABLE_EVENT_LOG)
                .run {
                    if (status != null) {
                        whereArgs("$KEY_EVENT_TIMESTAMP > {date} AND $KEY_EVENT_STATUS = {status}",
                                "date" to newerThanTimestamp,
                                "status" to status)
                    } else {
                        whereArgs("$KEY_EVENT_TIMESTAMP > {date}", "date" to newerThanTimestamp)
                    }
                }
                .exec { parseTrackerEvents(this) }
    }

    private fun countTrackerEvents(
            newerThanTimestamp: Long = monthsAgo(3).timeInMillis,
            status: Int? = null): Int {
        // Same filters as allTrackerEvents, but returns the cursor's row count without parsing any
        // rows.
        return trackerDB.readableDB.select(TABLE_EVENT_LOG)
                .run {
                    if (status != null) {
                        whereArgs("$KEY_EVENT_TIMESTAMP > {date} AND $KEY_EVENT_STATUS = {status}",
                                "date" to newerThanTimestamp,
                                "status" to status)
                    } else {
                        whereArgs("$KEY_EVENT_TIMESTAMP > {date}", "date" to newerThanTimestamp)
                    }
                }
                .exec { count }
    }

    fun checkInEventsType(): List<Pair<Long, TrackerEvent.Type>> {
        // Only two columns are selected, so this uses its own parser; retrieveTrackerEvent would
        // throw on the missing columns.
        return trackerDB.readableDB.select(TABLE_EVENT_LOG, KEY_EVENT_TYPE, KEY_CHECK_IN_ID).whereSimple("($KEY_EVENT_TYPE = ? OR $KEY_EVENT_TYPE = ?) AND $KEY_CHECK_IN_ID != -1",
                TrackerEvent.Type.CHECK_IN.value, TrackerEvent.Type.CHECK_IN_NOT_EFFECTIVE.value)
                .exec {
                    parseList(object : MapRowParser<Pair<Long, TrackerEvent.Type>> {
                        override fun parseRow(columns: Map<String, Any?>): Pair<Long, TrackerEvent.Type> {
                            // Rows with check_in_id -1 were excluded above, and SQLite hands
                            // integer columns back as Long, which this cast relies on.
                            val checkInId = columns[KEY_CHECK_IN_ID] as Long
                            val type = TrackerEvent.eventByValue(columns[KEY_EVENT_TYPE] as String)
                            return Pair(checkInId, type)
                        }

                    })
                }
    }

    fun clean() {
        // Deletes rows strictly older than midnight three months ago, matching the default window
        // of the read methods.
        trackerDB.writableDB.delete(TABLE_EVENT_LOG,
                "$KEY_EVENT_TIMESTAMP < {date}",
                "date" to monthsAgo(3).timeInMillis)
    }

    private fun parseTrackerEvents(cursor: Cursor) = cursor.parseList(object: RowParser<TrackerEvent> {
        // The columns array is ignored; parseList calls parseRow while the cursor sits on each
        // row, so reading straight from the cursor gives the same values.
        override fun parseRow(columns: Array<Any?>): TrackerEvent = retrieveTrackerEvent(cursor)
    })

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if a column is absent, so the calling
     * query must select every column, as select(TABLE_EVENT_LOG) with no column list does.
     */
    private fun retrieveTrackerEvent(cursor: Cursor): TrackerEvent {
        val id = cursor.getLong(cursor.getColumnIndexOrThrow("id"))
        val timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_EVENT_TIMESTAMP))
        val extras = cursor.getString(cursor.getColumnIndexOrThrow(KEY_EVENT_EXTRAS))
        // A stored type string that matches no enum value becomes UNKNOWN instead of failing.
        val type = (TrackerEvent.Type.values().find { it.value == cursor.getString(cursor.getColumnIndexOrThrow(KEY_EVENT_TYPE)) } ?: TrackerEvent.Type.UNKNOWN)
        return TrackerEvent(id, type, timestamp, extras)
                .setCheckInId(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_CHECK_IN_ID)))
                .setCustomEventId(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_CUSTOM_EVENT_ID)))
                .setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_EVENT_STATUS)))
                .setErrorMessage(cursor.getString(cursor.getColumnIndexOrThrow(KEY_EVENT_ERROR_MESSAGE)))
    }

    private fun monthsAgo(months: Int): Calendar {
        // setToMidnight comes into scope through with(TrackerDB); clearing the time of day makes
        // the cutoff the same all day long.
        val today = with(TrackerDB) { Calendar.getInstance().setToMidnight() }
        // Calendar clamps the day to the target month, so the 31st minus three months in a 30-day
        // month gives the 30th at 00:00.
        today.add(Calendar.MONTH, -months)
        return today
    }

    /**
     * Returns the newest USER_STATUS event by timestamp, or null when the table holds none.
     */
    fun lastUserStatusEvent(): TrackerEvent? {
        return trackerDB.readableDB.select(TABLE_EVENT_LOG)
                .whereSimple("$KEY_EVENT_TYPE = ?",
                        TrackerEvent.Type.USER_STATUS.value)
                .orderBy(KEY_EVENT_TIMESTAMP, SqlOrderDirection.DESC)
                .limit(1)
                .exec {
                    parseTrackerEvents(this).firstOrNull()
                }
    }
}
