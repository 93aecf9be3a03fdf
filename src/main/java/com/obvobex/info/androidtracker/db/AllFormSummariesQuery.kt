/*
 * Turns a whole cursor into a list of FormSummary, one per row, using AllFormSummaryRowParser,
 * which reads from that same cursor.
 */
package com.obvobex.info.androidtracker.db

import android.database.Cursor
import info.obvobex.formslib.models.FormSummary
import org.jetbrains.anko.db.parseList

internal object AllFormSummariesQuery : (Cursor) -> List<FormSummary>{
    override fun invoke(cursor: Cursor): List<FormSummary> {
        return cursor.parseList(AllFormSummaryRowParser(cursor))
    }
}
