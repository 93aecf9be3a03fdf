package com.obvobex.info.androidtracker.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * Adds the completed_form_id column to the picture_response_locator_table table when the cursor shows it is missing.
 */
internal class AddCompletedFormIdColumn(private val db: SQLiteDatabase) : Function1<Cursor, Unit> {
    override fun invoke(c: Cursor) {
        if (c.getColumnIndex("completed_form_id") == -1) {
            // With no default, existing rows hold NULL in completed_form_id, so readers must
            // accept null.
            db.execSQL("ALTER TABLE picture_response_locator_table ADD completed_form_id INTEGER")
        }
    }
}
