/*
 * Writes picture response locators into picture_response_locator_table, one row per locator, and
 * stamps every row with the form response id and form id passed to the constructor. Because it is
 * a function over SQLiteDatabase, a caller can run it as the body of a transaction.
 */
package com.obvobex.info.androidtracker.db

import android.database.sqlite.SQLiteDatabase
import info.obvobex.formslib.models.PictureResponseLocator
import org.jetbrains.anko.db.insert

internal class AddPictureResponseLocatorsTransaction(
        private val locators: List<PictureResponseLocator>,
        private val db: FormsDB,
        private val formResponseId: Long,
        private val formId: Long
) : (SQLiteDatabase) -> Unit {

    override fun invoke(transaction: SQLiteDatabase) {
        for (locator in locators) {
            with (locator) {
                // The insert goes through FormsDB's writable database. Each locator's own fields
                // fill the remaining columns, with its index stored as index_number.
                db.writableDatabase.insert("picture_response_locator_table",
                        "picture_response_locator_id" to pid,
                        "question_id" to question_id,
                        "repetition" to repetition,
                        "uri" to uri,
                        "path" to path,
                        "name" to name,
                        "timestamp" to timestamp,
                        "completed_form_id" to formResponseId,
                        "index_number" to index,
                        "form_id" to formId)
            }
        }
    }
}
