/*
 * Stand-in for the cursor parsers of Anko (org.jetbrains.anko:anko-sqlite): Anko is not served. Row values are
 * handed over as Long (INTEGER), Double (REAL), String (TEXT), ByteArray (BLOB) or null.
 */
package org.jetbrains.anko.db

import android.database.Cursor
import android.database.sqlite.SQLiteException

interface RowParser<out T> {
    fun parseRow(columns: Array<Any?>): T
}

interface MapRowParser<out T> {
    fun parseRow(columns: Map<String, Any?>): T
}

/** Parses every row from the first; the cursor stands on the row being parsed. */
fun <T> Cursor.parseList(parser: RowParser<T>): List<T> = eachRow { parser.parseRow(rowValues()) }

fun <T> Cursor.parseList(parser: MapRowParser<T>): List<T> =
    eachRow { parser.parseRow((0 until columnCount).associate { getColumnName(it) to value(it) }) }

/** The only row, or null for none; more than one row is an error. */
fun <T> Cursor.parseOpt(parser: RowParser<T>): T? {
    if (count > 1) throw SQLiteException("parseOpt: $count rows, at most one expected")
    return if (moveToFirst()) parser.parseRow(rowValues()) else null
}

/** The only row; none or more than one row is an error. */
fun <T> Cursor.parseSingle(parser: RowParser<T>): T {
    if (count != 1) throw SQLiteException("parseSingle: $count rows, exactly one expected")
    moveToFirst()
    return parser.parseRow(rowValues())
}

private inline fun <T> Cursor.eachRow(parse: () -> T): List<T> {
    val rows = ArrayList<T>(count)
    if (moveToFirst()) {
        do rows.add(parse()) while (moveToNext())
    }
    return rows
}

private fun Cursor.rowValues(): Array<Any?> = Array(columnCount) { value(it) }

private fun Cursor.value(index: Int): Any? = when (getType(index)) {
    Cursor.FIELD_TYPE_INTEGER -> getLong(index)
    Cursor.FIELD_TYPE_FLOAT -> getDouble(index)
    Cursor.FIELD_TYPE_STRING -> getString(index)
    Cursor.FIELD_TYPE_BLOB -> getBlob(index)
    else -> null
}
