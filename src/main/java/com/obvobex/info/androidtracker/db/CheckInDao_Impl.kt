/*
 * Implements CheckInDao by hand on a RoomDatabase. Reads go through the shared queryList helper,
 * with row building one CheckIn from each cursor row. Inserts and deletes go through Room adapters
 * inside transactions. The type column is stored as a string through CheckInTypeConverter in both
 * directions, so bind and row must stay in step with each other and with the column list.
 */
package com.obvobex.info.androidtracker.db

import android.database.Cursor
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import com.obvobex.info.androidtracker.db.converters.CheckInTypeConverter
import java.util.concurrent.Callable

class CheckInDao_Impl(private val db: RoomDatabase) : CheckInDao {
    private val typeConverter = CheckInTypeConverter()

    private val insertionAdapter = object : EntityInsertionAdapter<CheckIn>(db) {
        // The 19 placeholders must line up with the values bound below, in the same order. OR
        // ABORT makes a duplicate key fail the statement.
        override fun createQuery() =
            "INSERT OR ABORT INTO `CheckIn` (`id`,`timestamp`,`poiId`,`poiIdLocal`,`poiName`,`poiGroupId`,`poiGroupLocalId`,`poiGroupName`,`locationLatitude`,`locationLongitude`,`locationAccuracy`,`locationBearing`,`locationSpeed`,`photoPath`,`signatureUriPath`,`comment`,`type`,`status`,`guid`) VALUES (${placeholders(19)})"

        override fun bind(statement: SupportSQLiteStatement, entity: CheckIn) = entity.run {
            // Values follow the column order of the query. type is converted to its string form
            // before binding.
            SimpleSQLiteQuery.bind(statement, arrayOf(id, timestamp, poiId, poiIdLocal, poiName, poiGroupId, poiGroupLocalId, poiGroupName,
                locationLatitude, locationLongitude, locationAccuracy, locationBearing, locationSpeed, photoPath, signatureUriPath,
                comment, typeConverter.toString(type), status, guid))
        }
    }

    private val deletionAdapter = object : EntityDeletionOrUpdateAdapter<CheckIn>(db) {
        override fun createQuery() = "DELETE FROM `CheckIn` WHERE `id` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: CheckIn) = SimpleSQLiteQuery.bind(statement, arrayOf(entity.id))
    }

    /**
     * Columns are found by name, so the column order of SELECT * does not matter. id, photoPath,
     * signatureUriPath, comment and type may be null.
     */
    private fun row(c: Cursor) = CheckIn(
        c.longOrNull("id"), c.long("timestamp"), c.long("poiId"), c.long("poiIdLocal"), c.string("poiName"), c.long("poiGroupId"),
        c.long("poiGroupLocalId"), c.string("poiGroupName"), c.double("locationLatitude"), c.double("locationLongitude"),
        c.double("locationAccuracy"), c.double("locationBearing"), c.double("locationSpeed"), c.stringOrNull("photoPath"),
        c.stringOrNull("signatureUriPath"), c.stringOrNull("comment"), typeConverter.toType(c.stringOrNull("type")), c.int("status"),
        c.string("guid")
    )

    /**
     * COUNT(*) always yields exactly one row, so first() has a value. SQLite matches table names
     * without regard to case.
     */
    override fun count(): Int = db.queryList("SELECT COUNT(*) FROM checkin", emptyList()) { it.getInt(0) }.first()

    override fun loadByListOfIds(ids: List<Long>): List<CheckIn> =
        db.queryList("SELECT * FROM checkin WHERE id IN (${placeholders(ids.size)}) ORDER BY timestamp", ids, ::row)

    override fun oneInRange(lowerTimestamp: Long, upperTimestamp: Long): CheckIn = db.queryList(
        "SELECT * FROM checkin WHERE timestamp > ? AND timestamp < ? COLLATE NOCASE LIMIT 1", listOf(lowerTimestamp, upperTimestamp), ::row
    ).first()

    override fun loadByIds(ids: IntArray): List<CheckIn> =
        db.queryList("SELECT * FROM checkin WHERE id IN (${placeholders(ids.size)})", ids.toList(), ::row)

    /**
     * Throws NoSuchElementException from first() when no row has this id.
     */
    override fun loadById(id: Long): CheckIn = db.queryList("SELECT * FROM checkin WHERE id = ?", listOf(id), ::row).first()

    override fun getAllSorted(): List<CheckIn> = db.queryList("SELECT * FROM checkin ORDER BY timestamp", emptyList(), ::row)

    override fun deleteIfIsBefore(timeInMillis: Long) {
        // Strictly before: a row whose timestamp equals timeInMillis stays.
        db.update("DELETE FROM checkin WHERE timestamp < ?", listOf(timeInMillis))
    }

    override fun deleteAll() {
        db.update("DELETE FROM checkin", emptyList())
    }

    /**
     * The whole batch is one transaction, so a row that aborts rolls back every insert.
     */
    override fun insertAll(vararg checkIns: CheckIn) = db.runInTransaction { insertionAdapter.insert(checkIns) }

    override fun insert(checkIn: CheckIn): Long = db.runInTransaction(Callable { insertionAdapter.insertAndReturnId(checkIn) })

    /**
     * The row is matched by the entity's id alone.
     */
    override fun delete(user: CheckIn) = db.runInTransaction { deletionAdapter.handle(user) }

    companion object {
        /**
         * This DAO needs no type converters registered with the database.
         */
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
