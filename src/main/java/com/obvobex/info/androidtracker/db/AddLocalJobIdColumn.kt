package com.obvobex.info.androidtracker.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * Adds the local_job_id column to the pending_forms table when the cursor shows it is missing.
 */
internal class AddLocalJobIdColumn(private val db: SQLiteDatabase) : Function1<Cursor, Unit> {
    override fun invoke(c: Cursor) {
        if (c.getColumnIndex("local_job_id") == -1) {
            // No type is declared, so the column has no affinity; existing rows read -1.
            db.execSQL("ALTER TABLE pending_forms ADD COLUMN local_job_id DEFAULT -1")
        }
    }
}
