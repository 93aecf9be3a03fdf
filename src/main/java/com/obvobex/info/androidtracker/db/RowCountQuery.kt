/*
 * Returns the cursor's row count without reading any rows.
 */
package com.obvobex.info.androidtracker.db

import android.database.Cursor

internal object RowCountQuery : (Cursor) -> Int {
    override fun invoke(cursor: Cursor): Int {
        return cursor.count
    }
}
