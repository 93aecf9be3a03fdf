/*
 * Room access to the userStatusRecord table: read the newest record, watch all records or the
 * pending ones as Flows, and write records singly or in bulk.
 */
package com.obvobex.info.androidtracker.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.obvobex.info.androidtracker.models.UserStatusRecord
import kotlinx.coroutines.flow.Flow

@Dao
interface UserStatusRecordDao {

    /**
     * The newest record is the one with the highest uuid under SQLite's ordering; an empty table
     * gives null, and findLatest below gives the same row as a Flow.
     */
    @Query("SELECT * FROM userStatusRecord ORDER BY uuid DESC LIMIT 1")
    fun latest(): UserStatusRecord?

    @Query("SELECT * FROM userStatusRecord ORDER BY uuid DESC LIMIT 1")
    fun findLatest(): Flow<UserStatusRecord?>

    @Query("SELECT * FROM userStatusRecord")
    fun findAll(): Flow<List<UserStatusRecord>>

    @Insert
    suspend fun insert(userStatusRecord: UserStatusRecord): Long

    @Update
    suspend fun update(userStatusRecord: UserStatusRecord): Int

    @Delete
    suspend fun delete(userStatusRecord: UserStatusRecord): Int

    /**
     * Deletes by primary key; the returned count leaves out records that were not in the table.
     */
    @Delete
    suspend fun deleteAll(userStatusRecords: List<UserStatusRecord>): Int

    @Query("DELETE FROM userStatusRecord")
    suspend fun clear(): Int

    /**
     * IS 1 matches only rows whose pending_upload equals 1; rows with 0 or NULL are left out.
     */
    @Query("SELECT * FROM userStatusRecord WHERE pending_upload IS 1")
    fun findAllPendingUpload(): Flow<List<UserStatusRecord>>

    /**
     * REPLACE deletes and rewrites any row whose primary key is already present; nothing is
     * returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(vararg userStatusRecords: UserStatusRecord)
}
