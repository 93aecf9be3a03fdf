/*
 * Keeps user statuses in the UserStatus table, keyed by serverId. Suspending writes run through
 * writeInTransaction, so the Flows from findById and allAsFlow emit again after them. The POI and
 * POI group id lists are stored as strings through NullableLongListConverters. One values function
 * sets the column order for both insert variants and for the update.
 */
package com.obvobex.info.androidtracker.db

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import com.obvobex.info.androidtracker.db.converters.NullableLongListConverters
import com.obvobex.info.androidtracker.models.UserStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import java.util.concurrent.Callable

class UserStatusDao_Impl(private val db: RoomDatabase) : UserStatusDao {
    private val listConverter = NullableLongListConverters()

    private fun values(s: UserStatus) =
        arrayOf<Any?>(s.serverId, s.name, s.color, s.working, s.poiIds?.let(listConverter::longListToString), s.poiGroupIds?.let(listConverter::longListToString))

    /**
     * conflict is put into the SQL text. This class builds one adapter with ABORT and one with
     * REPLACE.
     */
    private fun insertionAdapter(conflict: String) = object : EntityInsertionAdapter<UserStatus>(db) {
        override fun createQuery() =
            "INSERT OR $conflict INTO `UserStatus` (`serverId`,`name`,`color`,`working`,`poiIds`,`poiGroupIds`) VALUES (?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: UserStatus) = SimpleSQLiteQuery.bind(statement, values(entity))
    }

    /**
     * A plain insert fails when the serverId exists already.
     */
    private val insertionAdapter = insertionAdapter("ABORT")

    /**
     * Used by insertAll, so an existing serverId takes the new values instead of aborting the
     * batch.
     */
    private val replaceAdapter = insertionAdapter("REPLACE")

    private val updateAdapter = object : EntityDeletionOrUpdateAdapter<UserStatus>(db) {
        override fun createQuery() =
            "UPDATE OR ABORT `UserStatus` SET `serverId` = ?,`name` = ?,`color` = ?,`working` = ?,`poiIds` = ?,`poiGroupIds` = ? WHERE `serverId` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: UserStatus) =
            SimpleSQLiteQuery.bind(statement, values(entity) + entity.serverId)
    }

    private val deletionAdapter = object : EntityDeletionOrUpdateAdapter<UserStatus>(db) {
        override fun createQuery() = "DELETE FROM `UserStatus` WHERE `serverId` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: UserStatus) = SimpleSQLiteQuery.bind(statement, arrayOf(entity.serverId))
    }

    private fun row(c: Cursor) = UserStatus(
        c.long("serverId"), c.string("name"), c.string("color"), c.int("working"),
        listConverter.stringToLongList(c.stringOrNull("poiIds")), listConverter.stringToLongList(c.stringOrNull("poiGroupIds"))
    )

    override fun findById(id: Long): Flow<UserStatus?> =
        db.queryFlow(arrayOf("UserStatus"), "SELECT * FROM userStatus WHERE serverId = ?", listOf(id), ::row).map { it.firstOrNull() }

    override suspend fun insert(userStatus: UserStatus): Long =
        db.writeInTransaction { insertionAdapter.insertAndReturnId(userStatus) }

    override suspend fun update(userStatus: UserStatus): Int = db.writeInTransaction { updateAdapter.handle(userStatus) }

    override suspend fun delete(userStatus: UserStatus): Int = db.writeInTransaction { deletionAdapter.handle(userStatus) }

    /**
     * Runs through CoroutinesRoom.execute without an outer transaction. The update helper opens
     * its own transaction around the delete. Returns the number of rows removed.
     */
    override suspend fun clear(): Int = CoroutinesRoom.execute(db, false, Callable { db.update("DELETE FROM userStatus", emptyList()) })

    override suspend fun deleteAll(userStatuses: List<UserStatus>): Int =
        db.writeInTransaction { deletionAdapter.handleMultiple(userStatuses) }

    override fun allAsFlow(): Flow<List<UserStatus>> = db.queryFlow(arrayOf("UserStatus"), "SELECT * FROM userStatus", emptyList(), ::row)

    /**
     * Blocking read on the calling thread, unlike the Flow queries.
     */
    override fun allAsList(): List<UserStatus> = db.queryList("SELECT * FROM userStatus", emptyList(), ::row)

    override suspend fun insertAll(userStatuses: List<UserStatus>) =
        db.writeInTransaction { replaceAdapter.insert(userStatuses) }

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
