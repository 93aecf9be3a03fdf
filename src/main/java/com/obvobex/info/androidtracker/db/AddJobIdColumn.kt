package com.obvobex.info.androidtracker.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * Adds the job_id column to the pending_forms table when the cursor shows it is missing.
 */
internal class AddJobIdColumn(private val db: SQLiteDatabase) : Function1<Cursor, Unit> {
    override fun invoke(c: Cursor) {
        // getColumnIndex returns -1 for an absent column, so a second run adds nothing.
        if (c.getColumnIndex("job_id") == -1) {
            db.execSQL("ALTER TABLE pending_forms ADD COLUMN job_id DEFAULT -1")
        }
    }
}
