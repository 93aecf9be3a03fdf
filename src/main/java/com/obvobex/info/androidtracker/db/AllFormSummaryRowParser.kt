/*
 * Builds one FormSummary from the cursor's current row by reading server_id, name, description,
 * checksum and json by column name.
 */
package com.obvobex.info.androidtracker.db

import android.database.Cursor
import info.obvobex.formslib.models.FormSummary
import org.jetbrains.anko.db.RowParser

class AllFormSummaryRowParser (
        private val cursor: Cursor
) : RowParser<FormSummary> {
    /**
     * The columns array is ignored and values come straight from the cursor, which parseList has
     * already moved to this row. If the query lacks any of these columns, getColumnIndexOrThrow
     * throws.
     */
    override fun parseRow(columns: Array<Any?>): FormSummary {
        val serverId = cursor.getLong(cursor.getColumnIndexOrThrow("server_id"))
        val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
        val description = cursor.getString(cursor.getColumnIndexOrThrow("description"))
        val checksum = cursor.getString(cursor.getColumnIndexOrThrow("checksum"))
        val json = cursor.getString(cursor.getColumnIndexOrThrow("json"))
        return FormSummary(serverId, name, description, checksum, json)
    }
}
