/*
 * Stores UserStatusRecord objects in the UserStatusRecord table through Room and turns rows back
 * into records. values() flattens a record in column order for the insert and update adapters, and
 * row() rebuilds one from a cursor for every read. Writes run as suspend calls, and reads either
 * return at once or come back as Flows tied to the UserStatusRecord table. Two insert adapters
 * differ only in their conflict rule: insert fails on a clashing localId, while insertAll
 * overwrites the existing row.
 */
package com.obvobex.info.androidtracker.db

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import com.obvobex.info.androidtracker.models.UserStatusRecord
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import java.util.concurrent.Callable

/**
 * The adapters are built once per DAO, so every write through the same adapter reuses its prepared
 * statement.
 */
class UserStatusRecordDao_Impl(private val db: RoomDatabase) : UserStatusRecordDao {
    /**
     * The order of these nine values must match the column list of the INSERT and the SET list of
     * the UPDATE, since they are bound by position; reordering a field here without changing both
     * queries would write it into the wrong column.
     */
    private fun values(r: UserStatusRecord) =
        arrayOf<Any?>(r.localId, r.userStatusId, r.prevStatusId, r.name, r.color, r.working, r.timestamp, r.trackerEventId, r.status)

    /**
     * nullif(?, 0) stores a localId of 0 as NULL, so a record built with localId 0 leaves the key
     * to the table.
     */
    private fun insertionAdapter(conflict: String) = object : EntityInsertionAdapter<UserStatusRecord>(db) {
        override fun createQuery() =
            "INSERT OR $conflict INTO `UserStatusRecord` (`localId`,`userStatusId`,`prevStatusId`,`name`,`color`,`working`,`timestamp`,`trackerEventId`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: UserStatusRecord) = SimpleSQLiteQuery.bind(statement, values(entity))
    }

    /**
     * With ABORT, an insert whose localId already exists throws instead of touching the stored
     * row.
     */
    private val insertionAdapter = insertionAdapter("ABORT")

    /**
     * With REPLACE, a clashing row is deleted and the new one written in its place.
     */
    private val replaceAdapter = insertionAdapter("REPLACE")

    /**
     * The statement binds ten values: the nine columns, then localId again for the WHERE clause.
     */
    private val updateAdapter = object : EntityDeletionOrUpdateAdapter<UserStatusRecord>(db) {
        override fun createQuery() =
            "UPDATE OR ABORT `UserStatusRecord` SET `localId` = ?,`userStatusId` = ?,`prevStatusId` = ?,`name` = ?,`color` = ?,`working` = ?,`timestamp` = ?,`trackerEventId` = ?,`status` = ? WHERE `localId` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: UserStatusRecord) =
            SimpleSQLiteQuery.bind(statement, values(entity) + entity.localId)
    }

    private val deletionAdapter = object : EntityDeletionOrUpdateAdapter<UserStatusRecord>(db) {
        override fun createQuery() = "DELETE FROM `UserStatusRecord` WHERE `localId` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: UserStatusRecord) =
            SimpleSQLiteQuery.bind(statement, arrayOf(entity.localId))
    }

    /**
     * trackerEventId is the only column read as nullable; every other column must hold a value.
     */
    private fun row(c: Cursor) = UserStatusRecord(
        c.long("localId"), c.long("userStatusId"), c.long("prevStatusId"), c.string("name"), c.string("color"), c.int("working"),
        c.long("timestamp"), c.longOrNull("trackerEventId"), c.int("status")
    )

    // The record's key is localId (the query's "uuid").
    override fun latest(): UserStatusRecord? =
        db.queryList("SELECT * FROM userStatusRecord ORDER BY localId DESC LIMIT 1", emptyList(), ::row).firstOrNull()

    /**
     * An empty table emits null, because firstOrNull on the empty result list gives null.
     */
    override fun findLatest(): Flow<UserStatusRecord?> = db.queryFlow(
        arrayOf("UserStatusRecord"), "SELECT * FROM userStatusRecord ORDER BY localId DESC LIMIT 1", emptyList(), ::row
    ).map { it.firstOrNull() }

    /**
     * The query has no ORDER BY, so the list order is whatever SQLite returns.
     */
    override fun findAll(): Flow<List<UserStatusRecord>> =
        db.queryFlow(arrayOf("UserStatusRecord"), "SELECT * FROM userStatusRecord", emptyList(), ::row)

    /**
     * Returns the row id the insert produced, which is the record's localId.
     */
    override suspend fun insert(userStatusRecord: UserStatusRecord): Long =
        db.writeInTransaction { insertionAdapter.insertAndReturnId(userStatusRecord) }

    /**
     * Returns the number of rows changed, 0 when no row has the record's localId.
     */
    override suspend fun update(userStatusRecord: UserStatusRecord): Int =
        db.writeInTransaction { updateAdapter.handle(userStatusRecord) }

    override suspend fun delete(userStatusRecord: UserStatusRecord): Int =
        db.writeInTransaction { deletionAdapter.handle(userStatusRecord) }

    /**
     * Deletes only the given records, one statement each, and returns the total of rows removed.
     */
    override suspend fun deleteAll(userStatusRecords: List<UserStatusRecord>): Int =
        db.writeInTransaction { deletionAdapter.handleMultiple(userStatusRecords) }

    /**
     * Removes every row and returns how many were deleted, unlike deleteAll, which takes a list.
     */
    override suspend fun clear(): Int = CoroutinesRoom.execute(db, false, Callable { db.update("DELETE FROM userStatusRecord", emptyList()) })

    // Pending upload is every record not yet sent (RetryState.Status ordinals): 2 (PENDING) a new record, 1 (ERROR) a
    // failed upload, sent again; 0 (OK) one sent or read from the server.
    override fun findAllPendingUpload(): Flow<List<UserStatusRecord>> =
        db.queryFlow(arrayOf("UserStatusRecord"), "SELECT * FROM userStatusRecord WHERE status IS NOT ?", listOf(0), ::row)

    /**
     * Replaces rows whose localId already exists, so loading the same records twice leaves one
     * copy of each.
     */
    override suspend fun insertAll(vararg userStatusRecords: UserStatusRecord) =
        db.writeInTransaction { replaceAdapter.insert(userStatusRecords) }

    /**
     * No type converters are needed, because every column is bound and read as a plain value.
     */
    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
