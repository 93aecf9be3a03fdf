/*
 * Row parser that hands the cursor's current row to FormsDB.parseCompletedForm to build a
 * CompletedForm, ignoring the columns array.
 */
package com.obvobex.info.androidtracker.db

import android.database.Cursor
import com.obvobex.info.androidtracker.models.CompletedForm
import org.jetbrains.anko.db.RowParser

internal class CheckInOrCustomEventFormRowParser(
        private val db: FormsDB,
        private val cursor: Cursor
) : RowParser<CompletedForm> {
    override fun parseRow(columns: Array<Any?>): CompletedForm {
        return db.parseCompletedForm(cursor)
    }
}
