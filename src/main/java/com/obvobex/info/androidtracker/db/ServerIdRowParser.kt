/*
 * Row parser that returns the current row's server_id as a Long, read from the cursor by column
 * name.
 */
package com.obvobex.info.androidtracker.db

import android.database.Cursor
import org.jetbrains.anko.db.RowParser

internal class ServerIdRowParser(
        private val cursor: Cursor
) : RowParser<Long> {
    override fun parseRow(columns: Array<Any?>): Long {
        return cursor.getLong(cursor.getColumnIndexOrThrow("server_id"))
    }
}
