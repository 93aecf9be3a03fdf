package com.obvobex.info.androidtracker.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * Adds the custom_event_id column to the pending_forms table when the cursor shows it is missing.
 */
internal class AddCustomEventIdColumn(private val db: SQLiteDatabase) : Function1<Cursor, Unit> {
    override fun invoke(c: Cursor) {
        // The cursor must be over pending_forms, or a present column is re-added and execSQL
        // throws.
        if (c.getColumnIndex("custom_event_id") == -1) {
            db.execSQL("ALTER TABLE pending_forms ADD COLUMN custom_event_id DEFAULT -1")
        }
    }
}
