/*
 * Stand-in for the SQLite helpers of Anko (org.jetbrains.anko:anko-sqlite): Anko is not served. Only what the
 * app calls: an open helper base class, transactions, table creation and dropping, and insert, update, delete and
 * select builders over android.database.sqlite. `{name}` placeholders of whereArgs and delete become `?` and their
 * values are bound as arguments, never pasted into the SQL.
 */
package org.jetbrains.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

abstract class ManagedSQLiteOpenHelper(
    ctx: Context, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int
) : SQLiteOpenHelper(ctx, name, factory, version)

/** A column type with its modifiers, e.g. `INTEGER + PRIMARY_KEY + AUTOINCREMENT`. */
class SqlType(val definition: String) {
    operator fun plus(modifier: SqlType) = SqlType("$definition ${modifier.definition}")
}

val INTEGER = SqlType("INTEGER")
val REAL = SqlType("REAL")
val TEXT = SqlType("TEXT")
val PRIMARY_KEY = SqlType("PRIMARY KEY")
val AUTOINCREMENT = SqlType("AUTOINCREMENT")
fun DEFAULT(value: String) = SqlType("DEFAULT $value")

enum class SqlOrderDirection { ASC, DESC }

/** Runs [code] in a transaction that is committed only when [code] returns normally. */
inline fun SQLiteDatabase.transaction(code: SQLiteDatabase.() -> Unit) {
    beginTransaction()
    try {
        code()
        setTransactionSuccessful()
    } finally {
        endTransaction()
    }
}

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val ifNot = if (ifNotExists) "IF NOT EXISTS " else ""
    execSQL("CREATE TABLE $ifNot`$tableName`(${columns.joinToString { "`${it.first}` ${it.second.definition}" }})")
}

fun SQLiteDatabase.dropTable(tableName: String, ifExists: Boolean = false) {
    execSQL("DROP TABLE ${if (ifExists) "IF EXISTS " else ""}`$tableName`")
}

/** Returns the new row id, or -1 when the insert fails. */
fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long =
    insert(tableName, null, values.toContentValues())

/** Returns the number of rows deleted; an empty [whereClause] deletes every row. */
fun SQLiteDatabase.delete(tableName: String, whereClause: String = "", vararg args: Pair<String, Any>): Int {
    val (where, whereArgs) = bindNamedArgs(whereClause, args)
    return delete(tableName, where.ifEmpty { null }, whereArgs)
}

fun SQLiteDatabase.update(tableName: String, vararg values: Pair<String, Any?>) =
    UpdateQueryBuilder(this, tableName, values.toContentValues())

fun SQLiteDatabase.select(tableName: String, vararg columns: String) = SelectQueryBuilder(this, tableName, columns)

class UpdateQueryBuilder internal constructor(
    private val db: SQLiteDatabase, private val tableName: String, private val values: ContentValues
) {
    private var where: String? = null
    private var whereArgs: Array<String>? = null

    fun whereArgs(select: String, vararg args: Pair<String, Any>) = apply {
        bindNamedArgs(select, args).let { where = it.first; whereArgs = it.second }
    }

    fun whereSimple(select: String, vararg args: String) = apply { where = select; whereArgs = arrayOf(*args) }

    /** Returns the number of rows changed. */
    fun exec(): Int = db.update(tableName, values, where, whereArgs)
}

class SelectQueryBuilder internal constructor(
    private val db: SQLiteDatabase, private val tableName: String, private val columns: Array<out String>
) {
    private var where: String? = null
    private var whereArgs: Array<String>? = null
    private val orderBy = ArrayList<String>()
    private var limit: String? = null

    fun whereArgs(select: String, vararg args: Pair<String, Any>) = apply {
        bindNamedArgs(select, args).let { where = it.first; whereArgs = it.second }
    }

    fun whereSimple(select: String, vararg args: String) = apply { where = select; whereArgs = arrayOf(*args) }

    fun orderBy(value: String, direction: SqlOrderDirection = SqlOrderDirection.ASC) =
        apply { orderBy.add("$value ${direction.name}") }

    fun limit(count: Int) = apply { limit = count.toString() }

    /** Runs the query and hands the cursor (before its first row) to [f]; the cursor is closed afterwards. */
    fun <T> exec(f: Cursor.() -> T): T {
        val cols = if (columns.isEmpty()) null else arrayOf(*columns)
        val order = if (orderBy.isEmpty()) null else orderBy.joinToString()
        return db.query(tableName, cols, where, whereArgs, null, null, order, limit).use { it.f() }
    }
}

private val namedArg = Regex("\\{([^{}]+)\\}")

/** Turns each `{name}` of [where] into `?` and returns the matching values in order. */
internal fun bindNamedArgs(where: String, args: Array<out Pair<String, Any>>): Pair<String, Array<String>> {
    val values = args.toMap()
    val bound = ArrayList<String>()
    val sql = namedArg.replace(where) {
        val value = values[it.groupValues[1]] ?: throw IllegalArgumentException("No value for ${it.value} in: $where")
        bound.add(if (value is Boolean) (if (value) "1" else "0") else value.toString())
        "?"
    }
    return sql to bound.toTypedArray()
}

internal fun Array<out Pair<String, Any?>>.toContentValues() = ContentValues().also { cv ->
    for ((column, value) in this) {
        when (value) {
            null -> cv.putNull(column)
            is Int -> cv.put(column, value)
            is Long -> cv.put(column, value)
            is Double -> cv.put(column, value)
            is Float -> cv.put(column, value)
            is Boolean -> cv.put(column, value)
            is String -> cv.put(column, value)
            else -> throw IllegalArgumentException("Column $column: unsupported value type ${value.javaClass.name}")
        }
    }
}
