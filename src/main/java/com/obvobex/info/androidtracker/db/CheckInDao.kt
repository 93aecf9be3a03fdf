/*
 * Room queries for the check-in table: counting, loading by ids, a time-sorted listing, deleting
 * old or all rows, and inserting.
 */
package com.obvobex.info.androidtracker.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface CheckInDao {
    @Query("SELECT COUNT(*) FROM checkin")
    fun count(): Int

    @Query("SELECT * FROM checkin WHERE id IN (:ids) ORDER BY timestamp")
    fun loadByListOfIds(ids: List<Long>): List<CheckIn>

    /**
     * Both bounds are exclusive, so 100 and 200 match only timestamps 101 to 199, and LIMIT 1
     * without ORDER BY returns whichever matching row SQLite yields first.
     */
    @Query("SELECT * FROM checkin WHERE timestamp > :lowerTimestamp AND timestamp < :upperTimestamp COLLATE NOCASE LIMIT 1")
    fun oneInRange(lowerTimestamp: Long, upperTimestamp: Long): CheckIn

    @Query("SELECT * FROM checkin WHERE id IN (:ids)")
    fun loadByIds(ids: IntArray): List<CheckIn>

    @Query("SELECT * FROM checkin WHERE id = :id")
    fun loadById(id: Long): CheckIn

    @Query("SELECT * FROM checkin ORDER BY timestamp")
    fun getAllSorted(): List<CheckIn>

    /**
     * Only strictly earlier rows go; a row whose timestamp equals timeInMillis is kept.
     */
    @Query("DELETE FROM checkin WHERE timestamp < :timeInMillis")
    fun deleteIfIsBefore(timeInMillis: Long)

    @Query("DELETE FROM checkin")
    fun deleteAll()

    @Insert
    fun insertAll(vararg checkIns: CheckIn)

    /**
     * Returns the row id that Room generated for the new check-in.
     */
    @Insert
    fun insert(checkIn: CheckIn): Long

    @Delete
    fun delete(user: CheckIn)
}
