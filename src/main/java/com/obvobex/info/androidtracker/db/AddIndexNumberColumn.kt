package com.obvobex.info.androidtracker.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * Adds the index_number column to the picture_response_locator_table table when the cursor shows it is missing.
 */
internal class AddIndexNumberColumn(private val db: SQLiteDatabase) : Function1<Cursor, Unit> {
    override fun invoke(c: Cursor) {
        if (c.getColumnIndex("index_number") == -1) {
            // Existing rows all get index_number 0, so older pictures share the same index.
            db.execSQL("ALTER TABLE picture_response_locator_table ADD index_number INTEGER DEFAULT 0")
        }
    }
}
