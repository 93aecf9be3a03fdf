package com.obvobex.info.androidtracker.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/*
 * Adds the form_id column to the picture_response_locator_table table when the cursor shows it is missing.
 */
internal class AddFormIdColumn(private val db: SQLiteDatabase) : Function1<Cursor, Unit> {
    override fun invoke(c: Cursor) {
        if (c.getColumnIndex("form_id") == -1) {
            // Existing rows read NULL for form_id, as they would with no default at all.
            db.execSQL("ALTER TABLE picture_response_locator_table ADD form_id INTEGER DEFAULT NULL")
        }
    }
}
