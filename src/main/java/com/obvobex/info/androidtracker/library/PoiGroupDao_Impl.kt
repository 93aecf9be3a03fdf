/*
 * Keeps the PoiGroup table, whose rows pair a localId with a serverId that stays NULL until the
 * group exists on the server. The adapters write single groups or lists inside runInTransaction,
 * and the read queries build groups through row(). Two queries tell groups apart by their
 * RetryEntity rows: one by the groups' own retry rows, the other by the retry rows of their POIs.
 */
package com.obvobex.info.androidtracker.library

import android.database.Cursor
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import com.obvobex.info.androidtracker.db.long
import com.obvobex.info.androidtracker.db.longOrNull
import com.obvobex.info.androidtracker.db.placeholders
import com.obvobex.info.androidtracker.db.queryFlow
import com.obvobex.info.androidtracker.db.queryList
import com.obvobex.info.androidtracker.db.string
import com.obvobex.info.androidtracker.db.update
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.Callable

// The queries of PoiGroupDao run on the PoiGroup, Poi and RetryEntity tables that AppDB_Impl
// creates (a retry row has the group's or the POI's localId as objectId).
class PoiGroupDao_Impl(private val db: RoomDatabase) : PoiGroupDao {
    /**
     * nullif(?, 0) stores a localId of 0 as NULL, and ABORT makes an insert with an existing
     * localId throw.
     */
    private val insertionAdapter = object : EntityInsertionAdapter<PoiGroup>(db) {
        override fun createQuery() = "INSERT OR ABORT INTO `PoiGroup` (`localId`,`serverId`,`name`,`color`,`eventId`) VALUES (nullif(?, 0),?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: PoiGroup) = entity.run {
            SimpleSQLiteQuery.bind(statement, arrayOf(localId, serverId, name, color, eventId))
        }
    }

    /**
     * localId is bound twice, once as a column value and once for the WHERE clause.
     */
    private val updateAdapter = object : EntityDeletionOrUpdateAdapter<PoiGroup>(db) {
        override fun createQuery() =
            "UPDATE OR ABORT `PoiGroup` SET `localId` = ?,`serverId` = ?,`name` = ?,`color` = ?,`eventId` = ? WHERE `localId` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: PoiGroup) = entity.run {
            SimpleSQLiteQuery.bind(statement, arrayOf(localId, serverId, name, color, eventId, localId))
        }
    }

    private val deletionAdapter = object : EntityDeletionOrUpdateAdapter<PoiGroup>(db) {
        override fun createQuery() = "DELETE FROM `PoiGroup` WHERE `localId` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: PoiGroup) = SimpleSQLiteQuery.bind(statement, arrayOf(entity.localId))
    }

    private fun row(c: Cursor) = PoiGroup(c.long("localId"), c.longOrNull("serverId"), c.string("name"), c.string("color"), c.longOrNull("eventId"))

    private fun list(sql: String, args: List<Any?>) = db.queryList(sql, args, ::row)

    /**
     * Should any insert in the list throw, the transaction is not committed, so none of the groups
     * is kept; ids follow the input order.
     */
    override fun insert(poiGroups: List<PoiGroup>): List<Long> = db.runInTransaction(Callable { insertionAdapter.insertAndReturnIdsList(poiGroups) })

    override fun insert(poiGroup: PoiGroup): Long = db.runInTransaction(Callable { insertionAdapter.insertAndReturnId(poiGroup) })

    override fun update(poiGroup: PoiGroup) = db.runInTransaction { updateAdapter.handle(poiGroup) }

    override fun delete(poiGroups: List<PoiGroup>) = db.runInTransaction { deletionAdapter.handleMultiple(poiGroups) }

    /**
     * Takes the server ids of all groups, removes those of groups that have a RetryEntity row of
     * this type and status, then returns every group with a remaining server id, sorted by name.
     * Groups with no serverId never appear, and groups sharing a removed serverId are all left
     * out.
     */
    override fun getPoiGroupsWithoutRetryErrors(type: Int, status: Int): List<PoiGroup> = list(
        "SELECT * FROM PoiGroup WHERE serverId IN (SELECT DISTINCT serverId FROM PoiGroup WHERE serverId IS NOT NULL " +
            "EXCEPT SELECT PoiGroup.serverId FROM RetryEntity JOIN PoiGroup ON PoiGroup.localId = RetryEntity.objectId " +
            "WHERE PoiGroup.serverId IS NOT NULL AND type = ? AND status = ?) ORDER BY name",
        listOf(type, status)
    )

    override fun getPoiGroupsFromLocalIds(localIds: List<Long>): List<PoiGroup> =
        list("SELECT * FROM PoiGroup WHERE localId IN (${placeholders(localIds.size)})", localIds)

    override fun getPoiGroupsFromServerIds(serverIds: List<Long>): List<PoiGroup> =
        list("SELECT * FROM PoiGroup WHERE serverId IN (${placeholders(serverIds.size)})", serverIds)

    override fun getPoiGroups(): List<PoiGroup> = list("SELECT * FROM PoiGroup", emptyList())

    override fun getPoiGroupsAsFlow(): Flow<List<PoiGroup>> = db.queryFlow(arrayOf("PoiGroup"), "SELECT * FROM PoiGroup", emptyList(), ::row)

    /**
     * COUNT(*) always yields one row, so first() has a value to return.
     */
    override fun count(): Int = db.queryList("SELECT COUNT(*) FROM PoiGroup", emptyList()) { it.getInt(0) }.first()

    /**
     * When several groups share the serverId, the first row SQLite returns is used.
     */
    override fun getPoiGroupByServerId(serverId: Long): PoiGroup? = list("SELECT * FROM PoiGroup WHERE serverId = ?", listOf(serverId)).firstOrNull()

    override fun getPoiGroupByEventlId(eventId: Long): PoiGroup? =
        list("SELECT * FROM PoiGroup WHERE eventId = ? LIMIT 1", listOf(eventId)).firstOrNull()

    override fun getPoiGroupByLocalId(localId: Long): PoiGroup? = list("SELECT * FROM PoiGroup WHERE localId = ?", listOf(localId)).firstOrNull()

    override fun deleteAllPoiGroups() {
        db.update("DELETE FROM PoiGroup", emptyList())
    }

    /**
     * Returns groups that exist only locally (serverId IS NULL), leaving out each group that holds
     * a POI with a RetryEntity row of this type and status.
     */
    override fun getPoiGroupsNotSynced(type: Int, status: Int): List<PoiGroup> = list(
        "SELECT * FROM PoiGroup WHERE serverId IS NULL " +
            "AND localId NOT IN (SELECT DISTINCT localGroupId FROM Poi WHERE localId IN (SELECT objectId FROM RetryEntity WHERE type = ? AND status = ?))",
        listOf(type, status)
    )

    /**
     * The columns are read by name, so the SELECT order does not matter for IdPair(localId,
     * serverId).
     */
    override fun getNonLocalPoiGroupIds(): List<IdPair> =
        db.queryList("SELECT serverId, localId FROM PoiGroup WHERE serverId IS NOT NULL", emptyList()) { IdPair(it.long("localId"), it.long("serverId")) }

    override fun getLocalPoiGroups(): List<PoiGroup> = list("SELECT * FROM PoiGroup WHERE serverId IS NULL", emptyList())

    /**
     * Runs the interface's default deleteAllAndInsert inside one transaction, so its writes commit
     * together or roll back together.
     */
    override fun deleteAllAndInsert(poiGroups: List<PoiGroup>): List<Long> = db.runInTransaction(Callable { super.deleteAllAndInsert(poiGroups) })

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
