/*
 * Maps Poi objects to rows of the Poi table and back. values() flattens a POI in the order of
 * COLUMNS for the insert and update adapters, and row() rebuilds one from a cursor for every read.
 * Most lookups go through withoutRetry, which keeps only POIs that have no RetryEntity row of the
 * given type and status, so the caller picks which retry state hides a POI. Writes through the
 * adapters run inside runInTransaction, while the single-statement updates and deletes go straight
 * to db.update.
 */
package com.obvobex.info.androidtracker.library

import android.database.Cursor
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import com.obvobex.info.androidtracker.db.RetryEntity.Type
import com.obvobex.info.androidtracker.db.RetryState.Status
import com.obvobex.info.androidtracker.db.converters.RetryEntityConverter
import com.obvobex.info.androidtracker.db.converters.StringMapConverter
import com.obvobex.info.androidtracker.db.double
import com.obvobex.info.androidtracker.db.int
import com.obvobex.info.androidtracker.db.long
import com.obvobex.info.androidtracker.db.longOrNull
import com.obvobex.info.androidtracker.db.placeholders
import com.obvobex.info.androidtracker.db.queryList
import com.obvobex.info.androidtracker.db.string
import com.obvobex.info.androidtracker.db.stringOrNull
import com.obvobex.info.androidtracker.db.update
import java.util.concurrent.Callable

// The queries of PoiDao name the tables of another schema: here they run on Poi and RetryEntity as
// AppDB_Impl creates them (a POI's retry row has its localId as objectId; no FTS table exists, so
// the text searches use LIKE on name, address and contact).
class PoiDao_Impl(private val db: RoomDatabase) : PoiDao {
    /**
     * Turns Type and Status into the integers stored in RetryEntity, for the join in withoutRetry.
     */
    private val retryConverter = RetryEntityConverter()

    /**
     * Writes customFields as one string column and parses it back in row().
     */
    private val mapConverter = StringMapConverter()

    /**
     * The 22 values follow COLUMNS one for one, because the insert and the update bind them by
     * position.
     */
    private fun values(p: Poi) = arrayOf<Any?>(
        p.localId, p.serverId, p.name, p.latitude, p.longitude, p.radius, p.isRound, p.localGroupId, p.serverGroupId, p.corners, p.area,
        p.remoteId, p.type, p.address, p.contact, mapConverter.fromStringMap(p.customFields), p.southWestLatitude, p.southWestLongitude,
        p.northEastLatitude, p.northEastLongitude, p.eventId, p.useAsAddress
    )

    /**
     * The first slot is nullif(?, 0) for localId and the other 21 are plain, making the 22 of
     * COLUMNS; with REPLACE, a POI whose localId exists overwrites that row.
     */
    private val insertionAdapter = object : EntityInsertionAdapter<Poi>(db) {
        override fun createQuery() =
            "INSERT OR REPLACE INTO `Poi` ($COLUMNS) VALUES (nullif(?, 0),${placeholders(21)})"

        override fun bind(statement: SupportSQLiteStatement, entity: Poi) = SimpleSQLiteQuery.bind(statement, values(entity))
    }

    /**
     * The replace turns "`localId`,`serverId`" into "`localId` = ?,`serverId`", and the trailing "
     * = ?" closes the last column, giving a SET list of 22 assignments; the 23rd bound value is
     * localId for the WHERE clause.
     */
    private val updateAdapter = object : EntityDeletionOrUpdateAdapter<Poi>(db) {
        override fun createQuery() =
            "UPDATE OR ABORT `Poi` SET ${COLUMNS.replace(",", " = ?,")} = ? WHERE `localId` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: Poi) = SimpleSQLiteQuery.bind(statement, values(entity) + entity.localId)
    }

    private val deletionAdapter = object : EntityDeletionOrUpdateAdapter<Poi>(db) {
        override fun createQuery() = "DELETE FROM `Poi` WHERE `localId` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: Poi) = SimpleSQLiteQuery.bind(statement, arrayOf(entity.localId))
    }

    /**
     * useAsAddress is read as a number: NULL stays null, and any nonzero value becomes true.
     */
    private fun row(c: Cursor) = Poi(
        c.long("localId"), c.longOrNull("serverId"), c.string("name"), c.double("latitude"), c.double("longitude"), c.double("radius"),
        c.int("isRound"), c.longOrNull("localGroupId"), c.longOrNull("serverGroupId"), c.string("corners"), c.double("area"),
        c.stringOrNull("remoteId"), c.int("type"), c.stringOrNull("address"), c.stringOrNull("contact"),
        mapConverter.fromString(c.stringOrNull("customFields")), c.double("southWestLatitude"), c.double("southWestLongitude"),
        c.double("northEastLatitude"), c.double("northEastLongitude"), c.longOrNull("eventId"), c.longOrNull("useAsAddress")?.let { it != 0L }
    )

    private fun list(sql: String, args: List<Any?>) = db.queryList(sql, args, ::row)

    // Poi rows without a retry row of the given type and status.
    private fun withoutRetry(type: Type, status: Status, where: String, args: List<Any?>, tail: String = "") = list(
        "SELECT Poi.* FROM Poi LEFT JOIN RetryEntity ON Poi.localId = RetryEntity.objectId AND RetryEntity.type = ? " +
            "AND RetryEntity.status = ? WHERE RetryEntity.objectId IS NULL AND $where $tail",
        listOf(retryConverter.toInt(type), retryConverter.toInt(status)) + args
    )

    /**
     * REPLACE applies here too, and the returned ids follow the input order.
     */
    override fun insert(pois: List<Poi>): List<Long> = db.runInTransaction(Callable { insertionAdapter.insertAndReturnIdsList(pois) })

    override fun insert(poi: Poi): Long = db.runInTransaction(Callable { insertionAdapter.insertAndReturnId(poi) })

    /**
     * Returns the number of rows changed, 0 when no row has the POI's localId.
     */
    override fun update(poi: Poi): Int = db.runInTransaction(Callable { updateAdapter.handle(poi) })

    override fun delete(pois: List<Poi>) = db.runInTransaction { deletionAdapter.handleMultiple(pois) }

    override fun deleteByServerId(serverId: Long) {
        db.update("DELETE FROM Poi WHERE serverId = ?", listOf(serverId))
    }

    override fun getPoisFromLocalIds(localIds: List<Long>): List<Poi> =
        list("SELECT * FROM Poi WHERE localId IN (${placeholders(localIds.size)})", localIds)

    override fun getPoisFromServerIds(serverIds: List<Long>): List<Poi> =
        list("SELECT * FROM Poi WHERE serverId IN (${placeholders(serverIds.size)})", serverIds)

    /**
     * COUNT(*) always yields exactly one row, so first() has a value to return.
     */
    override fun count(): Int = db.queryList("SELECT COUNT(*) FROM Poi", emptyList()) { it.getInt(0) }.first()

    /**
     * Only round POIs (isRound = 1) whose bounding box contains the point are returned; the
     * arguments follow the two latitude tests, then the two longitude tests.
     */
    override fun getPoisWhichBoundsContainLocation(latitude: Double, longitude: Double, type: Type, errorStatus: Status): List<Poi> =
        withoutRetry(
            type, errorStatus, "isRound = 1 AND ((southWestLatitude <= ?) AND (northEastLatitude >= ?)) " +
                "AND ((southWestLongitude <= ?) AND (northEastLongitude >= ?))", listOf(latitude, latitude, longitude, longitude)
        )

    /**
     * The arguments must follow the order of the placeholders: group ids (matched against
     * localGroupId), then server ids, then the four coordinates. For example, two groups and one
     * server id give "IN (?,?)" and "IN (?)" and bind seven values after type and status.
     */
    override fun getPoisContainingLocationByIdsOrGroupIds(
        latitude: Double, longitude: Double, poiServerIds: List<Long>, groupIds: List<Long>, type: Type, errorStatus: Status,
    ): List<Poi> = withoutRetry(
        type, errorStatus, "((localGroupId IN (${placeholders(groupIds.size)})) OR (serverId IN (${placeholders(poiServerIds.size)}))) " +
            "AND ((northEastLatitude >= ? AND southWestLatitude <= ?) AND (northEastLongitude >= ? AND southWestLongitude <= ?))",
        groupIds + poiServerIds + listOf(latitude, latitude, longitude, longitude)
    )

    // Poi has no updatedAt column: the rows are ordered by name.
    override fun getPoisInsideBoundsWithLimit(
        swLat: Double, swLng: Double, neLat: Double, neLng: Double, limit: Int, type: Type, errorStatus: Status,
    ): List<Poi> = withoutRetry(
        type, errorStatus, "((northEastLatitude <= ?) AND (southWestLatitude >= ?)) AND ((northEastLongitude <= ?) AND (southWestLongitude >= ?))",
        listOf(neLat, swLat, neLng, swLng, limit), "ORDER BY name LIMIT ?"
    )

    /**
     * Unlike the method above, the group ids here are matched against serverGroupId.
     */
    override fun getPoisFromGroupIds(serverGroupIds: List<Long>, type: Type, errorStatus: Status): List<Poi> =
        withoutRetry(type, errorStatus, "(serverGroupId IN (${placeholders(serverGroupIds.size)}))", serverGroupIds)

    /**
     * ?3 is the third bound value, after the type and status of the join, so the query is matched
     * against both name and address. It is used as given, so without % wildcards it must match a
     * whole value.
     */
    override fun searchPoi(query: String, type: Type, errorStatus: Status): List<Poi> =
        withoutRetry(type, errorStatus, "(Poi.name LIKE ?3 OR Poi.address LIKE ?3)", listOf(query))

    /**
     * Wraps the hint in % on both sides, so a POI matches when its name, address or contact
     * contains the hint.
     */
    override fun getPoisByHint(hint: String, type: Type, errorStatus: Status): List<Poi> = withoutRetry(
        type, errorStatus, "(Poi.name LIKE '%' || ?3 || '%' OR Poi.address LIKE '%' || ?3 || '%' OR Poi.contact LIKE '%' || ?3 || '%')",
        listOf(hint)
    )

    /**
     * When several POIs share the remoteId, the first row SQLite returns is used.
     */
    override fun getByRemoteId(remoteId: String, type: Type, errorStatus: Status): Poi? =
        withoutRetry(type, errorStatus, "Poi.remoteId = ?", listOf(remoteId)).firstOrNull()

    /**
     * A null serverGroupId matches no row, because = NULL is never true, so the result is null; a
     * matching row with a NULL localGroupId also gives null.
     */
    override fun getPoiGroupLocalId(serverGroupId: Long?): Long? =
        db.queryList("SELECT Poi.localGroupId FROM Poi WHERE serverGroupId = ? LIMIT 1", listOf(serverGroupId)) { if (it.isNull(0)) null else it.getLong(0) }.firstOrNull()

    /**
     * The reverse of withoutRetry: only POIs that do have a RetryEntity row of this type and
     * status are returned, with type and status given as raw integers.
     */
    override fun getPoisNotSynced(type: Int, status: Int): List<Poi> =
        list("SELECT * FROM Poi WHERE localId IN (SELECT objectId FROM RetryEntity WHERE type = ? AND status = ?)", listOf(type, status))

    override fun getPoiByServerId(serverId: Long): Poi? = list("SELECT * FROM Poi WHERE serverId = ?", listOf(serverId)).firstOrNull()

    override fun getPoiByEventlId(eventId: Long): Poi? = list("SELECT * FROM Poi WHERE eventId = ? LIMIT 1", listOf(eventId)).firstOrNull()

    override fun getPoiByLocalId(localId: Long): Poi? = list("SELECT * FROM Poi WHERE localId = ?", listOf(localId)).firstOrNull()

    override fun updateServerId(localId: Long, serverId: Long) {
        db.update("UPDATE Poi SET serverId = ? WHERE localId = ?", listOf(serverId, localId))
    }

    /**
     * Sets the server id on every POI of the local group at once.
     */
    override fun updateServerGroupId(localGroupId: Long, serverGroupId: Long) {
        db.update("UPDATE Poi SET serverGroupId = ? WHERE localGroupId = ?", listOf(serverGroupId, localGroupId))
    }

    override fun deleteAllPois() {
        db.update("DELETE FROM Poi", emptyList())
    }

    companion object {
        /**
         * The shared column list of the insert and the update; its order must stay in step with
         * values().
         */
        private const val COLUMNS = "`localId`,`serverId`,`name`,`latitude`,`longitude`,`radius`,`isRound`,`localGroupId`,`serverGroupId`," +
            "`corners`,`area`,`remoteId`,`type`,`address`,`contact`,`customFields`,`southWestLatitude`,`southWestLongitude`," +
            "`northEastLatitude`,`northEastLongitude`,`eventId`,`useAsAddress`"

        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
