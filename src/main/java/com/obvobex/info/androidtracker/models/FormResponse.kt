/*
 * Defines a Room table of form responses and a hand-written SQL statement that creates the same
 * table, for use outside Room's own schema handling.
 */
package com.obvobex.info.androidtracker.models

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class FormResponse(
    @PrimaryKey(autoGenerate = true)
    val id : Long,
    val formId : Long,
    val name : String,
    val timestamp : Long,
    val jsonResponse : String,
    var trackerEventId : Long = -1,
    var checkInGuid : String = "",
    var jobId : Long = -1
){
    companion object {
        /**
         * The columns, types and defaults must match the entity fields, including -1 for
         * trackerEventId and jobId and an empty string for checkInGuid.
         */
        const val CREATE_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS FormResponse (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "formId INTEGER NOT NULL," +
                "name TEXT NOT NULL," +
                "timestamp INTEGER NOT NULL," +
                "jsonResponse TEXT NOT NULL," +
                "trackerEventId INTEGER NOT NULL DEFAULT(-1)," +
                "checkInGuid TEXT NOT NULL DEFAULT(\"\")," +
                "jobId INTEGER NOT NULL DEFAULT(-1)" +
                ")"
    }
}
