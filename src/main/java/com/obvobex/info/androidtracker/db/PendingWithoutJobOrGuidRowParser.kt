/*
 * Row parser that ignores the columns array and asks FormsDB.parseCompletedForm to read a
 * CompletedForm from the cursor's current row.
 */
package com.obvobex.info.androidtracker.db

import android.database.Cursor
import com.obvobex.info.androidtracker.models.CompletedForm
import org.jetbrains.anko.db.RowParser

internal class PendingWithoutJobOrGuidRowParser(
        private val db: FormsDB,
        private val cursor: Cursor
) : RowParser<CompletedForm> {
    override fun parseRow(columns: Array<Any?>): CompletedForm {
        return db.parseCompletedForm(cursor)
    }
}
