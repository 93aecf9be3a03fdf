package com.obvobex.info.androidtracker.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * event_error_message defaults to null, so it is the only argument callers may omit;
 * HistoryEventDao reads event_status 1 (RetryState.Status.ERROR) as failed.
 */
@Entity(tableName = "history_events")
class HistoryEventEntity(
    @PrimaryKey
    @ColumnInfo(name = "id") val id: Long?,

    @ColumnInfo(name = "event_type") val event_type: String?,
    @ColumnInfo(name = "event_timestamp") val event_timestamp: Long?,
    @ColumnInfo(name = "event_extras") val event_extras: String?,
    @ColumnInfo(name = "event_status") val event_status: Int?,

    @ColumnInfo(name = "checkInId") val checkInId: Long?,
    @ColumnInfo(name = "custom_event_id") val customEventId: Long?,
    @ColumnInfo(name = "event_error_message") val event_error_message: String? = null,
    @ColumnInfo(name = "event_uploaded") val event_uploaded: Int?,
)
