/*
 * Applies a list of form summaries one at a time, inserting or updating each active form through
 * FormsDB and deleting each deactivated one.
 */
package com.obvobex.info.androidtracker.db

import android.database.sqlite.SQLiteDatabase
import info.obvobex.formslib.models.FormSummary

internal class ReplaceFormsTransaction(
        private val forms: List<FormSummary>,
        private val db: FormsDB
) : (SQLiteDatabase) -> Unit {
    override fun invoke(transaction: SQLiteDatabase) {
        forms.forEach {
            // Only a deactivated value of exactly 0 keeps the form. For example, a value of 1
            // sends it to deleteForm.
            if (it.deactivated == 0) {
                db.insertOrUpdateForm(it)
            } else {
                db.deleteForm(it)
            }
        }
    }
}
