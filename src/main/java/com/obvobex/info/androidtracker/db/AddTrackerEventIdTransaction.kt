/*
 * Adds a tracker_event_id column to pending_forms with a default of -1, then sets that column to
 * -1 on existing rows.
 */
package com.obvobex.info.androidtracker.db

import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.update

internal object AddTrackerEventIdTransaction : (SQLiteDatabase) -> Unit {

    override fun invoke(transaction: SQLiteDatabase) {
        transaction.execSQL("ALTER TABLE pending_forms " +
                "ADD tracker_event_id INTEGER DEFAULT -1")

        // The update has no where clause, so it applies to every row in pending_forms.
        transaction.update("pending_forms",
                "tracker_event_id" to -1 )
                .exec()
    }

}
