package com.obvobex.info.androidtracker.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * The cursor is only inspected for its columns; the change is executed through the separate db
 * handle.
 */
internal class CheckinGuidColumnMigration(private val db: SQLiteDatabase) : (Cursor) -> Unit {
    override fun invoke(transaction: Cursor) {

        // Adds the column only when the queried table does not have it yet
        val column = transaction.getColumnIndex("checkin_guid")
        if (column == -1)
            // The column is declared with no type, and existing rows take the empty-string
            // default.
            db.execSQL("ALTER TABLE pending_forms ADD COLUMN checkin_guid DEFAULT \"\"")
    }
}
