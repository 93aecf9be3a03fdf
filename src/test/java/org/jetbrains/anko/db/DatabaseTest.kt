/*
 * Exercises the Anko SQLite helpers on an in-memory database. A table is created with an
 * autoincrement id and a column defaulting to -1, and three rows are inserted, one of them relying
 * on that default. A select with named placeholders is parsed through a MapRowParser, then a
 * delete and a count are checked.
 */
package org.jetbrains.anko.db

import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {

    @Test
    fun namedWhereArgsAreBoundAndRowsParsedByType() {
        val db = SQLiteDatabase.create(null)
        // DEFAULT("-1") gives the row inserted without n the value -1, which is the row the delete
        // below removes.
        db.createTable("t", true, "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT, "name" to TEXT, "n" to INTEGER + DEFAULT("-1"))
        db.insert("t", "name" to "O'Brien", "n" to 5)
        db.insert("t", "name" to "O'Brien")
        db.insert("t", "name" to "x", "n" to 7)

        // The quote would break the SQL if the value were pasted in instead of bound.
        val rows = db.select("t", "name", "n")
            .whereArgs("name = {name} AND n > {min}", "name" to "O'Brien", "min" to 0)
            .exec {
                parseList(object : MapRowParser<Pair<String, Long>> {
                    // INTEGER columns come back as Long, hence the cast of "n".
                    override fun parseRow(columns: Map<String, Any?>) = columns["name"] as String to columns["n"] as Long
                })
            }

        // Only the first row matches. The second has n = -1, which is not above 0, and the third
        // has a different name.
        assertEquals(listOf("O'Brien" to 5L), rows)
        // delete returns the number of rows removed, here the one row holding the default -1.
        assertEquals(1, db.delete("t", "n = {n}", "n" to -1))
        // Two of the three rows remain.
        assertEquals(2, db.select("t").exec { count })
    }
}
