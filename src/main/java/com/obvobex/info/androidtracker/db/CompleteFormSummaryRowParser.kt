/*
 * Maps the cursor's current row to a FormSummary built from its server_id, name, description,
 * checksum and json columns.
 */
package com.obvobex.info.androidtracker.db

import android.database.Cursor
import info.obvobex.formslib.models.FormSummary
import org.jetbrains.anko.db.RowParser

internal class CompleteFormSummaryRowParser(private val cursor: Cursor) : RowParser<FormSummary> {
    /**
     * Values are read from the cursor rather than the columns array, so the cursor must already be
     * on the row being parsed. A column missing from the query makes getColumnIndexOrThrow throw.
     */
    override fun parseRow(columns: Array<Any?>): FormSummary {
        val sid = cursor.getLong(cursor.getColumnIndexOrThrow("server_id"))
        val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
        val desc = cursor.getString(cursor.getColumnIndexOrThrow("description"))
        val chk = cursor.getString(cursor.getColumnIndexOrThrow("checksum"))
        val json = cursor.getString(cursor.getColumnIndexOrThrow("json"))
        return FormSummary(sid, name, desc, chk, json)
    }

}
