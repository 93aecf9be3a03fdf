/*
 * Row parser that delegates to FormsDB.parseCompletedForm, so each row comes back as a
 * CompletedForm read from the cursor.
 */
package com.obvobex.info.androidtracker.db

import android.database.Cursor
import com.obvobex.info.androidtracker.models.CompletedForm
import org.jetbrains.anko.db.RowParser

internal class PendingFormRowParser(
        private val db: FormsDB,
        private val cursor: Cursor
) : RowParser<CompletedForm> {
    override fun parseRow(columns: Array<Any?>): CompletedForm {
        return db.parseCompletedForm(cursor)
    }
}
