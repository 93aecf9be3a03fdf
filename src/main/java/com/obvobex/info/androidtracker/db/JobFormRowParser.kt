/*
 * Row parser that turns the cursor's current row into a CompletedForm by delegating to
 * FormsDB.parseCompletedForm.
 */
package com.obvobex.info.androidtracker.db

import android.database.Cursor
import com.obvobex.info.androidtracker.models.CompletedForm
import org.jetbrains.anko.db.RowParser

internal class JobFormRowParser(
        private val db: FormsDB,
        private val cursor: Cursor
) : RowParser<CompletedForm> {
    override fun parseRow(columns: Array<Any?>): CompletedForm {
        return db.parseCompletedForm(cursor)
    }
}
