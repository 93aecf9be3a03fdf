/*
 * Serves history events from the event_log table of TrackerDB through raw SQLite calls instead of
 * Room. eventsWithStatus hands out a LiveData that registers itself in liveEvents while it has
 * active observers and loads on Room's disk IO executor. updateById writes one row and then asks
 * every registered LiveData to load again.
 */
package com.obvobex.info.androidtracker.db

import androidx.arch.core.executor.ArchTaskExecutor
import androidx.lifecycle.LiveData

// tracker.db is TrackerDB's file (version 24): the history events are its event_log rows, which
// HistoryEventRepository writes; this DAO reads and updates them there (history_events of the
// queries = event_log, checkInId = check_in_id).
class HistoryEventDao_Impl(private val trackerDB: TrackerDB) : HistoryEventDao {
    /**
     * Holds only the LiveData objects that have active observers. Every read or change of the list
     * locks the list itself.
     */
    private val liveEvents = mutableListOf<EventsLiveData>()

    override fun updateById(id: Long, status: Int, errorMessage: String?): Int {
        val changed = trackerDB.writableDB.compileStatement(
            "UPDATE event_log SET event_status = ?, event_error_message = ? WHERE id = ?"
        ).use {
            it.bindLong(1, status.toLong())
            // A null errorMessage is bound as SQL NULL, which clears any earlier message.
            if (errorMessage == null) it.bindNull(2) else it.bindString(2, errorMessage)
            it.bindLong(3, id)
            it.executeUpdateDelete()
        }
        // Every active LiveData reloads, whatever status it shows, because the changed row may
        // leave one status and enter another.
        synchronized(liveEvents) { liveEvents.forEach { it.refresh() } }
        return changed
    }

    /**
     * Status 1 is the value this DAO reads as the error status.
     */
    override fun eventsWithErrorStatus(): LiveData<List<HistoryEventEntity>> = eventsWithStatus(1)

    /**
     * Each call builds a new LiveData. Nothing is loaded until it gets an observer.
     */
    override fun eventsWithStatus(status: Int): LiveData<List<HistoryEventEntity>> =
        EventsLiveData(status)

    private fun query(status: Int): List<HistoryEventEntity> =
        trackerDB.readableDB.rawQuery("SELECT * FROM event_log WHERE event_status = ?", arrayOf(status.toString())).use { c ->
            List(c.count) {
                c.moveToPosition(it)
                HistoryEventEntity(
                    c.longOrNull("id"), c.stringOrNull("event_type"), c.longOrNull("event_timestamp"), c.stringOrNull("event_extras"),
                    c.longOrNull("event_status")?.toInt(), c.longOrNull("check_in_id"), c.longOrNull("custom_event_id"),
                    c.stringOrNull("event_error_message"), c.longOrNull("event_uploaded")?.toInt()
                )
            }
        }

    // Read when it becomes active and again after each status update.
    private inner class EventsLiveData(val status: Int) : LiveData<List<HistoryEventEntity>>() {
        override fun onActive() {
            synchronized(liveEvents) { liveEvents.add(this) }
            refresh()
        }

        override fun onInactive() {
            synchronized(liveEvents) { liveEvents.remove(this) }
        }

        /**
         * postValue, not setValue, because the query runs on a disk IO thread.
         */
        fun refresh() = ArchTaskExecutor.getInstance().executeOnDiskIO { postValue(query(status)) }
    }
}
