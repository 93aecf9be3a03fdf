package com.obvobex.info.androidtracker.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * Adds the poi_id and local_poi_id columns to the pending_forms table when the cursor shows they are missing.
 */
internal class AddPoiIdColumns(private val db: SQLiteDatabase) : Function1<Cursor, Unit> {
    override fun invoke(c: Cursor) {
        // Each column is checked on its own, so a table already holding one gains only the other.
        if (c.getColumnIndex("poi_id") == -1) {
            db.execSQL("ALTER TABLE pending_forms ADD COLUMN poi_id DEFAULT -1")
        }
        if (c.getColumnIndex("local_poi_id") == -1) {
            db.execSQL("ALTER TABLE pending_forms ADD COLUMN local_poi_id DEFAULT -1")
        }
    }
}
