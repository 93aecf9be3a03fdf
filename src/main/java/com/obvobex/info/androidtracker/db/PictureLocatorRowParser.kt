/*
 * Row parser that builds a PictureLocator from the cursor's current row through
 * FormsDB.parsePictureLocator.
 */
package com.obvobex.info.androidtracker.db

import android.database.Cursor
import org.jetbrains.anko.db.RowParser

internal class PictureLocatorRowParser(
        private val db: FormsDB,
        private val cursor: Cursor
) : RowParser<PictureLocator> {
    override fun parseRow(columns: Array<Any?>): PictureLocator {
        return db.parsePictureLocator(cursor)
    }
}
