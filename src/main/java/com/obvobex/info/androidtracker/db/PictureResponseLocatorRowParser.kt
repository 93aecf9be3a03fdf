/*
 * Row parser that leaves the column reading to FormsDB.parsePictureResponseLocator and returns one
 * PictureResponseLocator for the cursor's current row.
 */
package com.obvobex.info.androidtracker.db

import android.database.Cursor
import info.obvobex.formslib.models.PictureResponseLocator
import org.jetbrains.anko.db.RowParser

internal class PictureResponseLocatorRowParser(
        private val db: FormsDB,
        private val cursor: Cursor
) : RowParser<PictureResponseLocator>{
    override fun parseRow(columns: Array<Any?>): PictureResponseLocator {
        return db.parsePictureResponseLocator(cursor)
    }
}
