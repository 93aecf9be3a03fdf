/*
 * Maps the cursor's current row to a FormSummaryDAO. The id, server_id, name and description
 * columns fill the constructor, and the poi_ids and poi_group_ids strings are converted by
 * FormsDB.retrieveLongArrayList and assigned afterwards.
 */
package com.obvobex.info.androidtracker.db

import android.database.Cursor
import info.obvobex.formslib.models.FormSummaryDAO
import org.jetbrains.anko.db.RowParser

internal class SimplifiedFormSummaryRowParser(
        private val cursor: Cursor,
        private val db: FormsDB
) : RowParser<FormSummaryDAO> {
    /**
     * The columns array is unused and every value is read from the cursor by name. This parser is
     * only valid for queries that select all six columns, or getColumnIndexOrThrow throws.
     */
    override fun parseRow(columns: Array<Any?>): FormSummaryDAO {
        val id = cursor.getLong(cursor.getColumnIndexOrThrow("id"))
        val sid = cursor.getLong(cursor.getColumnIndexOrThrow("server_id"))
        val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
        val desc = cursor.getString(cursor.getColumnIndexOrThrow("description"))
        val dao = FormSummaryDAO(id, sid, name, desc)
        val poiIds = cursor.getString(cursor.getColumnIndexOrThrow("poi_ids"))
        val poiGroupIds = cursor.getString(cursor.getColumnIndexOrThrow("poi_group_ids"))
        dao.poiIds = db.retrieveLongArrayList(poiIds)
        dao.poiGroupIds = db.retrieveLongArrayList(poiGroupIds)
        return dao
    }

}
