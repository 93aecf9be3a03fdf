/*
 * Collects the server_id of every row in the cursor into a list of Long, using ServerIdRowParser.
 */
package com.obvobex.info.androidtracker.db

import android.database.Cursor
import org.jetbrains.anko.db.parseList

internal object ServerIdListQuery : (Cursor) -> List<Long> {
    override fun invoke(cursor: Cursor): List<Long> {
        return cursor.parseList(ServerIdRowParser(cursor))
    }
}
