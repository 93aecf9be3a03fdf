/*
 * Builds a FormSummaryDAO from the cursor's current row. The id, server_id, name and description
 * columns go to the constructor. The poi_ids and poi_group_ids text columns are converted to lists
 * by FormsDB.retrieveLongArrayList and then set as properties.
 */
package com.obvobex.info.androidtracker.db

import android.database.Cursor
import info.obvobex.formslib.models.FormSummaryDAO
import org.jetbrains.anko.db.RowParser

internal class SimplifiedFormSummaryByIdRowParser(
        private val cursor: Cursor,
        private val db: FormsDB
) : RowParser<FormSummaryDAO> {

    override fun parseRow(columns: Array<Any?>): FormSummaryDAO {
        val id = cursor.getLong(cursor.getColumnIndexOrThrow("id"))
        val sid = cursor.getLong(cursor.getColumnIndexOrThrow("server_id"))
        val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
        val desc = cursor.getString(cursor.getColumnIndexOrThrow("description"))
        val dao = FormSummaryDAO(id, sid, name, desc)
        // The two POI lists are not constructor arguments. Their stored strings are converted by
        // FormsDB and assigned after the object exists, so a missing column still throws before
        // the object is returned.
        val poiIds = cursor.getString(cursor.getColumnIndexOrThrow("poi_ids"))
        val poiGroupIds = cursor.getString(cursor.getColumnIndexOrThrow("poi_group_ids"))
        dao.poiIds = db.retrieveLongArrayList(poiIds)
        dao.poiGroupIds = db.retrieveLongArrayList(poiGroupIds)
        return dao
    }

}
