/*
 * Reads at most one FormSummary from the cursor with CompleteFormSummaryRowParser, and returns
 * null when the cursor has no rows.
 */
package com.obvobex.info.androidtracker.db

import android.database.Cursor
import info.obvobex.formslib.models.FormSummary
import org.jetbrains.anko.db.parseOpt

internal object CompleteFormSummaryQuery : (Cursor) -> FormSummary? {
    override fun invoke(cursor: Cursor): FormSummary? {
        return cursor.parseOpt(CompleteFormSummaryRowParser(cursor))
    }
}
