package com.obvobex.info.androidtracker.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query

@Dao
interface HistoryEventDao {


    @Query(
        "UPDATE history_events " +
                "SET event_status = :status, event_error_message = :errorMessage " +
                "WHERE id = :id"
    )
    /**
     * Returns the number of rows changed; 0 means no event has this id. A null errorMessage clears
     * the stored message.
     */
    fun updateById(id: Long, status: Int, errorMessage: String?): Int


    /**
     * Gets all events whose status marks them as failed.
     */
    @Query("SELECT * FROM history_events WHERE event_status = 1")
    fun eventsWithErrorStatus(): LiveData<List<HistoryEventEntity>>

    /**
     * Gets all events with the given status.
     */
    @Query("SELECT * FROM history_events WHERE event_status = :status")
    fun eventsWithStatus(status: Int): LiveData<List<HistoryEventEntity>>
}
