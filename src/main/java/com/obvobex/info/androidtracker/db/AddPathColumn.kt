package com.obvobex.info.androidtracker.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * Adds the path column to the picture_response_locator_table table when the cursor shows it is missing.
 */
internal class AddPathColumn(private val db: SQLiteDatabase) : Function1<Cursor, Unit> {
    override fun invoke(c: Cursor) {
        if (c.getColumnIndex("path") == -1) {
            // ADD without COLUMN is valid SQLite; existing rows receive the default path.
            db.execSQL("ALTER TABLE picture_response_locator_table ADD path TEXT DEFAULT '' ")
        }
    }
}
