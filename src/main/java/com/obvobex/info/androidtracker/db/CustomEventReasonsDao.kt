/*
 * Room DAO for the CustomEventReason table: inserts, a Flow of all rows that re-emits on change,
 * lookup by id and full replacement.
 */
package com.obvobex.info.androidtracker.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface CustomEventReasonsDao {
    @Insert
    fun insert(customEvent: CustomEventReasonEntity): Long

    @Insert
    fun insert(customEvents: List<CustomEventReasonEntity>)

    /**
     * Delete and insert run in one transaction, so Flow observers never see an empty table in
     * between.
     */
    @Transaction
    fun deleteAndInsert(customEvents: List<CustomEventReasonEntity>) {
        deleteAll()
        insert(customEvents)
    }

    @Query("SELECT * FROM CustomEventReason")
    fun allAsFlow(): Flow<List<CustomEventReasonEntity>>

    @Query("DELETE FROM CustomEventReason")
    fun deleteAll()

    @Query("SELECT * FROM CustomEventReason WHERE id = :id")
    fun getById(id: Int): CustomEventReasonEntity?
}
