package com.obvobex.info.androidtracker.db

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.util.query
import androidx.sqlite.db.SimpleSQLiteQuery
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.Callable

// Shared by the DAO implementations written by hand (no Room processor runs in this build): the
// SQL is given per method, the values are bound as arguments.

internal fun <T> RoomDatabase.queryList(sql: String, args: List<Any?>, row: (Cursor) -> T): List<T> {
    val cursor = query(this, SimpleSQLiteQuery(sql, args.toTypedArray()), false, null)
    try {
        val result = ArrayList<T>(cursor.count)
        while (cursor.moveToNext()) result.add(row(cursor))
        return result
    } finally {
        cursor.close()
    }
}

internal fun <T> RoomDatabase.queryFlow(tables: Array<String>, sql: String, args: List<Any?>, row: (Cursor) -> T): Flow<List<T>> =
    CoroutinesRoom.createFlow(this, false, tables, Callable { queryList(sql, args, row) })

internal fun RoomDatabase.update(sql: String, args: List<Any?>): Int = runInTransaction(Callable {
    compileStatement(sql).use { statement ->
        SimpleSQLiteQuery.bind(statement, args.toTypedArray())
        statement.executeUpdateDelete()
    }
})

// A suspending write as Room's generated DAO code makes it: inside a transaction, whose end tells the invalidation
// tracker, so the Flow and LiveData queries of the table emit again.
internal suspend fun <T> RoomDatabase.writeInTransaction(body: () -> T): T =
    CoroutinesRoom.execute(this, true, Callable { runInTransaction(Callable(body)) })

internal fun placeholders(count: Int) = List(count) { "?" }.joinToString(",")

internal fun Cursor.long(column: String) = getLong(getColumnIndexOrThrow(column))
internal fun Cursor.int(column: String) = getInt(getColumnIndexOrThrow(column))
internal fun Cursor.double(column: String) = getDouble(getColumnIndexOrThrow(column))
internal fun Cursor.string(column: String): String = getString(getColumnIndexOrThrow(column))
internal fun Cursor.stringOrNull(column: String): String? = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getString(it) }
internal fun Cursor.longOrNull(column: String): Long? = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getLong(it) }
