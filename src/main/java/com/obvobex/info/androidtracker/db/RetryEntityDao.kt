/*
 * Room access to retry rows keyed by type and object ID: insert replaces an existing row, get and
 * delete target one key, and updateToPendingById resets a row for a fresh attempt.
 */
package com.obvobex.info.androidtracker.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface RetryEntityDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: RetryEntity): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(state: RetryEntity)

    /**
     * Declared non-null, but toRetryState takes a nullable receiver and treats null as a NEW
     * state.
     */
    @Query("SELECT * FROM retryentity WHERE objectId=:objectId AND type=:type")
    fun get(type: RetryEntity.Type, objectId: Long): RetryEntity

    @Query("DELETE FROM retryentity WHERE objectId=:objectId AND type=:type")
    fun delete(type: RetryEntity.Type, objectId: Long)

    /**
     * Clearing both timestamps makes RetryState.shouldTry return true at once, and the default
     * arguments set the row back to NEW and PENDING.
     */
    @Query(
        "UPDATE retryentity " +
                "SET status=:status, state=:state, firstTryTimestamp=null, lastTryTimestamp=null" +
                " WHERE objectId=:objectId AND type=:type"
    )
    fun updateToPendingById(type: RetryEntity.Type, objectId: Long,
                            state: RetryState.Const = RetryState.Const.NEW,
                            status: RetryState.Status = RetryState.Status.PENDING)
}
