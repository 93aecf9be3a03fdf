/*
 * Room DAO for data consumption records: insert, read all newest first, read those after a
 * timestamp, and purge older ones.
 */
package com.obvobex.info.androidtracker.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface DataConsumptionDao {
    @Insert
    fun insert(item: DataConsumptionItem)

    @Query("SELECT * FROM DataConsumptionItem ORDER BY timestamp DESC")
    fun allSortedDescending(): List<DataConsumptionItem>

    @Query("SELECT * FROM DataConsumptionItem WHERE timestamp > :timestamp")
    fun allFromTimestamp(timestamp: Long): List<DataConsumptionItem>

    /**
     * The comparison is strict, so a row stamped exactly oldTimestamp is kept.
     */
    @Query("DELETE FROM DataConsumptionItem WHERE timestamp < :oldTimestamp")
    fun deleteOlderThan(oldTimestamp: Long)
}
